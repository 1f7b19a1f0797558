// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit;

public enum Material {
    AIR(true, false), STONE(true, true), GRASS_BLOCK(true, true), DIAMOND_SWORD(false, false);

    private final boolean block;
    private final boolean solid;

    Material(boolean block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isSolid() {
        return solid;
    }
}
