/*
 * Gives a caster a 100-point damage pool for 8 seconds that soaks up hits dealt by entities.
 * execute stores the pool and its expiry time in a static map keyed by player UUID, starts a
 * particle loop and schedules a removal task. onPlayerDamage reads and drains that same map entry,
 * and the particle loop stops itself once the entry is gone. The entry leaves the map in one of
 * three ways: the scheduled removal, a hit larger than the remaining pool, or a hit that arrives
 * after the stored expiry time. onPlayerDamage only runs once this class is registered as a Bukkit
 * listener.
 */
package dev.daopath.system.skill.skills;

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

/**
 * SpiritShield
 * Shield mengikuti player yang absorb 100 damage dalam 8 detik
 */
public class SpiritShield extends Skill implements Listener {

    // Track active shields: PlayerUUID -> ShieldData
    private static final Map<UUID, SpiritShieldData> activeShields = new HashMap<>();

    public SpiritShield() {
        super(
            "spirit_shield",
            "Spirit Shield",
            "Shield mengikuti player, absorb 100 damage",
            60,
            20000,
            Realm.SPIRIT_TRANSFORMATION,
            1
        );
    }

    @Override
    public boolean execute(Player player) {
        // The 8 seconds is used twice: as 8000 ms for the expiry time checked in onPlayerDamage,
        // and as 160 ticks (20 per second) for the removal task.
        int duration = 8; // 8 detik
        double absorbAmount = 100;

        Location loc = player.getLocation();
        World world = player.getWorld();

        world.playSound(loc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, SoundCategory.PLAYERS, 1.0f, 0.3f);

        // Activate shield
        activeShields.put(player.getUniqueId(),
            new SpiritShieldData(absorbAmount, System.currentTimeMillis() + (duration * 1000L)));

        // Start shield particles
        startSpiritShieldEffect(player, duration);

        player.sendMessage(Component.text("Spirit Shield activated! ")
            .color(NamedTextColor.DARK_PURPLE)
            .append(Component.text("Shield follows you, absorbing " + (int)absorbAmount + " damage for " + duration + "s")
                .color(NamedTextColor.GREEN))
            .append(Component.text(" -" + (int)getQiCost() + " Qi").color(NamedTextColor.GRAY)));

        // Remove on expire
        Bukkit.getScheduler().runTaskLater(
            SkillManager.getInstance().getPlugin(),
            () -> {
                // remove returns null when the shield was already broken, or was dropped as
                // expired in onPlayerDamage, so no message is sent in those cases. A pool drained
                // to exactly 0, for example by a single 100-damage hit, stays in the map and
                // reaches the broken message here.
                SpiritShieldData data = activeShields.remove(player.getUniqueId());
                if (data != null) {
                    double remaining = data.absorbAmount;
                    if (remaining > 0) {
                        player.sendMessage(Component.text("Spirit Shield expired! " + (int)remaining + " damage was absorbed.")
                            .color(NamedTextColor.YELLOW));
                    } else {
                        player.sendMessage(Component.text("Spirit Shield broken!")
                            .color(NamedTextColor.GRAY));
                    }
                }
            },
            duration * 20L
        );

        return true;
    }

    private void startSpiritShieldEffect(Player player, int duration) {
        Bukkit.getScheduler().runTaskTimer(
            SkillManager.getInstance().getPlugin(),
            task -> {
                // Runs every 5 ticks, four times a second, starting immediately; this lookup is
                // the only thing that ends the repeating task.
                SpiritShieldData data = activeShields.get(player.getUniqueId());
                if (data == null) {
                    // Shield gone: stop the repeating particle task
                    task.cancel();
                    return;
                }

                Location loc = player.getLocation();
                World world = player.getWorld();

                // Shield particles around player
                Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(147, 112, 219), 1.5f);
                world.spawnParticle(Particle.REDSTONE, loc.clone().add(0, 1, 0), 4, 0.5, 0.5, 0.5, dust);
                world.spawnParticle(Particle.SPELL, loc.clone().add(0, 1, 0), 2, 0.3, 0.5, 0.3);
            },
            0L,
            5L
        );
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        // Only hits with an attacking entity reach this handler, so damage from falls, fire and
        // similar causes passes the shield untouched.
        if (!(event.getEntity() instanceof Player player)) return;

        SpiritShieldData data = activeShields.get(player.getUniqueId());
        if (data == null) return;

        // Check if expired
        if (System.currentTimeMillis() > data.expireTime) {
            // A hit after the stored expiry drops the entry, which also ends the particle loop,
            // and the damage is left unchanged.
            activeShields.remove(player.getUniqueId());
            return;
        }

        double damage = event.getDamage();

        // Example: with a pool of 100, a 30-damage hit is cancelled and leaves 70; a later
        // 80-damage hit takes the else branch, removes the shield and lets 10 through. Equal
        // values count as full absorption, so a pool of 0 stays in place until a positive hit
        // arrives.
        if (data.absorbAmount >= damage) {
            // Full absorption
            data.absorbAmount -= damage;
            event.setCancelled(true);

            player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 1);

            player.sendMessage(Component.text("Spirit Shield blocked! ")
                .color(NamedTextColor.DARK_PURPLE)
                .append(Component.text("Shield: " + (int)data.absorbAmount + " remaining")
                    .color(NamedTextColor.GREEN)));
        } else {
            // Partial absorption
            double overflow = damage - data.absorbAmount;
            activeShields.remove(player.getUniqueId());

            event.setDamage(overflow);

            player.sendMessage(Component.text("Spirit Shield broken! ")
                .color(NamedTextColor.RED)
                .append(Component.text("Taking " + (int)overflow + " damage")
                    .color(NamedTextColor.GRAY)));
        }
    }

    /**
     * Data class untuk shield
     */
    private static class SpiritShieldData {
        /**
         * Reduced in place by onPlayerDamage, so the map entry always holds the pool that is left.
         */
        double absorbAmount;
        /**
         * Epoch milliseconds from System.currentTimeMillis, compared against the current time on
         * each hit.
         */
        long expireTime;

        SpiritShieldData(double absorbAmount, long expireTime) {
            this.absorbAmount = absorbAmount;
            this.expireTime = expireTime;
        }
    }
}
