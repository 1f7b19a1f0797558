// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

/**
 * A flat world: solid ground below groundY, air above. Particles, sounds, effects and lightning
 * are not drawn; they are recorded and counted by kind until takeRecords is called.
 */
public class World {
    private final int groundY;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> records = new TreeMap<>();
    private final List<Location> lightning = new ArrayList<>();

    public World(int groundY) {
        this.groundY = groundY;
    }

    /**
     * Fixed at -64 in this stub, whatever the world; in Bukkit the minimum height comes from the
     * world's own dimension settings.
     */
    public int getMinHeight() {
        return -64;
    }

    /**
     * Fixed at 320 in this stub, while Bukkit returns the maximum height set for the world's
     * dimension.
     */
    public int getMaxHeight() {
        return 320;
    }

    public Material getMaterialAt(int y) {
        if (y >= groundY || y < getMinHeight()) return Material.AIR;
        return y == groundY - 1 ? Material.GRASS_BLOCK : Material.STONE;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /**
     * Ignores x and z and always gives the top ground layer of this flat world; Bukkit looks up
     * the actual column.
     */
    public int getHighestBlockYAt(int x, int z) {
        return groundY - 1;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Every entity whose position lies in the box of these half-sizes around the centre. */
    public Collection<Entity> getNearbyEntities(Location center, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location loc = entity.getLocation();
            if (Math.abs(loc.getX() - center.getX()) <= dx && Math.abs(loc.getY() - center.getY()) <= dy
                    && Math.abs(loc.getZ() - center.getZ()) <= dz) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location.clone());
            addEntity(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public LivingEntity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = new LivingEntity(type, location.clone());
        addEntity(entity);
        return entity;
    }

    /**
     * Returns nothing and harms no entity here; Bukkit's strikeLightning returns the lightning
     * strike entity it spawns.
     */
    public void strikeLightning(Location location) {
        lightning.add(location.clone());
        record("lightning");
    }

    /** Lightning that is only seen and heard: recorded apart from real strikes. */
    public void strikeLightningEffect(Location location) {
        record("lightning effect");
    }

    public List<Location> getLightning() {
        return new ArrayList<>(lightning);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        record("particle " + particle, count);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        record("particle " + particle, count);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ) {
        record("particle " + particle, count);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
        record("particle " + particle, count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        record("sound " + sound);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        record("sound " + sound);
    }

    public void playEffect(Location location, Effect effect, int data) {
        record("effect " + effect);
    }

    public void record(String kind) {
        record(kind, 1);
    }

    private void record(String kind, int count) {
        records.merge(kind, count, Integer::sum);
    }

    /** What was recorded since the last call, counted by kind; clears the records. */
    public Map<String, Integer> takeRecords() {
        Map<String, Integer> taken = new TreeMap<>(records);
        records.clear();
        lightning.clear();
        return taken;
    }
}
