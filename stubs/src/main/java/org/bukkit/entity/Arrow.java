// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {
    private int pierceLevel;

    public Arrow(Location location) {
        super(EntityType.ARROW, location);
    }

    /** How many entities the arrow flies on through before the next one stops it. */
    public int getPierceLevel() {
        return pierceLevel;
    }

    public void setPierceLevel(int pierceLevel) {
        this.pierceLevel = pierceLevel;
    }
}
