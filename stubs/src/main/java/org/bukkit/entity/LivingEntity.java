// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private double health = 20;
    private Player killer;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected LivingEntity(EntityType type, Location location, UUID uniqueId) {
        super(type, location, uniqueId);
    }

    public double getHealth() {
        return health;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public Player getKiller() {
        return killer;
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /** Fires the damage event, applies what is left unless cancelled, and dies at 0 health. */
    public void damage(double amount, Entity source) {
        if (health <= 0) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, amount)
                : new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - event.getDamage());
        if (health == 0) {
            die(source instanceof Player player ? player : null);
        }
    }

    /** Stand-in only: death with the given killer; mobs leave the world, players stay at 0 health. */
    public void die(Player killer) {
        this.killer = killer;
        health = 0;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        if (!(this instanceof Player)) remove();
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** Stand-in only: one tick of every effect's duration. */
    public void tickPotionEffects() {
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier(),
                effect.isAmbient(), effect.hasParticles()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }
}
