/*
 * Gives the caster a damage-absorbing pool for a few seconds, with defaults of 50 points and 5
 * seconds when no qi-shield config is found. execute stores the pool in a static map keyed by
 * player UUID, bumps a per-player cast counter, starts a particle timer and schedules an expiry
 * task. Both tasks capture the counter value and act only while it is still the current one.
 * onPlayerDamage, as a registered listener, draws entity-caused damage from the pool: it cancels
 * the hit while the pool covers it and passes on the excess when it does not. hasShield and
 * getShieldHealth expose the pool to other code.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.config.ConfigManager;
import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class QiShield extends Skill implements Listener {

    /**
     * Maps a player UUID to the shield points left. The presence of a key, not its value, marks an
     * active shield, so a pool drained to exactly 0 still counts as active.
     */
    private static final Map<UUID, Double> activeShields = new HashMap<>();
    /**
     * Counts each player's casts, so the expiry and particle tasks of an earlier cast leave a
     * newer shield alone.
     */
    private static final Map<UUID, Integer> casts = new HashMap<>();

    public QiShield() {
        super("qi_shield", "Qi Shield",
            "Perisai 5 detik, absorb 50 damage",
            30.0, 8000L, Realm.FOUNDATION_BUILDING, 1);
    }

    @Override
    public boolean execute(Player player) {
        ConfigManager config = ConfigManager.getInstance();
        ConfigManager.SkillConfig skillConfig = config.getSkillConfig("qi-shield");
        
        int duration = skillConfig != null ? skillConfig.duration : 5;
        // Kept as a double so partial hits can leave fractional points.
        double absorbAmount = skillConfig != null ? skillConfig.absorbAmount : 50.0;
        
        // Add shield
        activeShields.put(player.getUniqueId(), absorbAmount);
        // merge returns the new count: the first cast gives 1, the next 2, and so on. Nothing in
        // this class resets the count.
        int cast = casts.merge(player.getUniqueId(), 1, Integer::sum);
        
        Location loc = player.getLocation();
        World world = player.getWorld();
        
        // Play sound
        world.playSound(loc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, SoundCategory.PLAYERS, 1.0f, 0.5f);
        
        // Shield visual effect - blue protective aura
        startShieldEffect(player, duration, cast);
        
        player.sendMessage(Component.text("Qi Shield activated! ")
            .color(NamedTextColor.AQUA)
            .append(Component.text("Absorbing " + (int)absorbAmount + " damage for " + duration + "s")
                .color(NamedTextColor.GREEN))
            .append(Component.text(" -" + (int)getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));
        
        // Remove shield after duration
        Bukkit.getScheduler().runTaskLater(
            SkillManager.getInstance().getPlugin(),
            () -> {
                // Runs 20 * duration ticks after the cast, 100 for the default 5 seconds. Both
                // conditions are needed: the key may already be gone because the shield broke, and
                // an older timer must not end a newer cast. Example: casts at second 0 (count 1)
                // and second 3 (count 2); the first expiry at second 5 sees 2 and does nothing.
                if (activeShields.containsKey(player.getUniqueId()) && casts.get(player.getUniqueId()) == cast) {
                    Double remaining = activeShields.get(player.getUniqueId());
                    activeShields.remove(player.getUniqueId());
                    
                    // The figure printed is the points still left in the pool at expiry; a pool at
                    // 0 gets the plain message.
                    if (remaining != null && remaining > 0) {
                        player.sendMessage(Component.text("Qi Shield expired! " + remaining.intValue()
                                + " damage was absorbed.")
                            .color(NamedTextColor.YELLOW));
                    } else {
                        player.sendMessage(Component.text("Qi Shield expired!")
                            .color(NamedTextColor.GRAY));
                    }
                }
            },
            20L * duration
        );
        
        return true;
    }

    /**
     * Visual shield effect, runs until the shield is gone
     */
    private void startShieldEffect(Player player, int duration, int cast) {
        // Runs every 5 ticks starting immediately. It stops once the map entry is gone, through
        // expiry or breaking, or once the player casts again.
        Bukkit.getScheduler().runTaskTimer(
            SkillManager.getInstance().getPlugin(),
            task -> {
                // The task cancels itself on its first run after the shield ends or is superseded,
                // so only the latest cast's loop keeps drawing.
                if (!activeShields.containsKey(player.getUniqueId()) || casts.get(player.getUniqueId()) != cast) {
                    task.cancel();
                    return;
                }
                
                // The location is read on each run so the aura follows the player as they move.
                Location loc = player.getLocation();
                World world = player.getWorld();
                
                // Blue shield particles
                Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.5f);
                // The offsets 0.3, 0.5 and 0.3 spread the dust around a point one block above the
                // feet, roughly the shape of a body.
                world.spawnParticle(Particle.REDSTONE, 
                    loc.clone().add(0, 1, 0), 3, 0.3, 0.5, 0.3, dust);
                
                // WaterSplash particles for shield effect
                world.spawnParticle(Particle.WATER_SPLASH, 
                    loc.clone().add(0, 1, 0), 2, 0.3, 0.5, 0.3);
            },
            0L,
            5L
        );
    }

    /**
     * Handle damage to player with shield
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        // Only entity-caused damage reaches this handler, so falls, burning and similar sources do
        // not touch the pool.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getEntity();
        
        if (!activeShields.containsKey(player.getUniqueId())) {
            return;
        }
        
        double damage = event.getDamage();
        // Unboxing cannot meet null here because the key was just checked and null is never
        // stored.
        double shieldHealth = activeShields.get(player.getUniqueId());
        
        // Equal damage counts as fully absorbed: a 50-point hit against 50 points leaves 0 in the
        // map and the shield still active.
        if (shieldHealth >= damage) {
            // Shield absorbs full damage
            shieldHealth -= damage;
            // Example: 50 points and a 12-point hit leave 38.
            activeShields.put(player.getUniqueId(), shieldHealth);
            
            // Cancelling the event means the player takes nothing from this hit.
            event.setCancelled(true);
            
            // Absorption effect
            player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 1);
            
            player.sendMessage(Component.text("Blocked! ")
                .color(NamedTextColor.AQUA)
                .append(Component.text("Shield: " + (int)shieldHealth + " remaining")
                    .color(NamedTextColor.GREEN)));
        } else {
            // Partial block
            double overflow = damage - shieldHealth;
            // Example: 38 points against a 60-point hit give an overflow of 22, so the shield is
            // removed and the event goes on with 22 damage. The pending tasks then see no key and
            // stop without a message.
            activeShields.remove(player.getUniqueId());
            
            event.setDamage(overflow);
            
            player.sendMessage(Component.text("Shield broken! ")
                .color(NamedTextColor.RED)
                .append(Component.text("Taking " + (int)overflow + " damage")
                    .color(NamedTextColor.GRAY)));
        }
    }

    /**
     * Check if player has active shield
     */
    public static boolean hasShield(UUID playerId) {
        // True from the cast until expiry or breaking, including while the pool is at 0.
        return activeShields.containsKey(playerId);
    }

    /**
     * Get remaining shield health
     */
    public static double getShieldHealth(UUID playerId) {
        // Returns 0.0 both for no shield and for a shield drained to exactly 0; hasShield tells
        // them apart.
        return activeShields.getOrDefault(playerId, 0.0);
    }
}
