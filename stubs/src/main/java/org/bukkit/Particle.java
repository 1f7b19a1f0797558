// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit;

public enum Particle {
    CRIT, DRAGON_BREATH, ENCHANTMENT_TABLE, EXPLOSION_LARGE, FLAME, PORTAL, REDSTONE, REVERSE_PORTAL,
    SPELL, SPELL_MOB, TOTEM, WATER_SPLASH;

    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
