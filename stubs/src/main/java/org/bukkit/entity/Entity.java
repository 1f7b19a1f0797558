// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int entityId = nextId++;
    private final UUID uniqueId;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private String customName;
    private boolean customNameVisible;
    private boolean dead;

    protected Entity(EntityType type, Location location, UUID uniqueId) {
        this.type = type;
        this.location = location;
        this.uniqueId = uniqueId;
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always returns true and fires no event in this stub; in Bukkit a teleport can fail and
     * return false.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    @Override
    public String toString() {
        return type + "#" + entityId;
    }
}
