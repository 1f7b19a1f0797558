/*
 * Halves incoming damage for 5 seconds after a cast. execute stores the reduction fraction in a
 * static map keyed by player UUID, starts a particle loop and schedules removal 100 ticks later.
 * onPlayerDamage scales every damage event for a player who has an entry, and the particle loop
 * cancels itself once that entry is removed. No expiry time is stored, so the effect lasts exactly
 * as long as the map entry, and the scheduled task is what removes it. hasEffect and getReduction
 * expose the same map to other code.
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
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * StoneSkin
 * 50% pengurangan damage selama 5 detik
 */
public class StoneSkin extends Skill implements Listener {

    // Track active damage reductions: PlayerUUID -> reduction fraction
    private static final Map<UUID, Double> activeEffects = new HashMap<>();

    public StoneSkin() {
        super(
            "stone_skin",
            "Stone Skin",
            "Resistensi damage 50% selama 5 detik",
            40,
            12000,
            Realm.FOUNDATION_BUILDING,
            1
        );
    }

    @Override
    public boolean execute(Player player) {
        // Converted to 100 ticks (20 per second) for the removal task.
        int duration = 5; // 5 detik

        // 50% damage reduction
        double damageReduction = 0.5;

        // Activate effect
        activeEffects.put(player.getUniqueId(), damageReduction);

        Location loc = player.getLocation();
        World world = player.getWorld();

        world.playSound(loc, Sound.BLOCK_STONE_HIT, SoundCategory.PLAYERS, 1.0f, 0.5f);

        // Start stone skin effect
        startStoneSkinEffect(player, duration);

        player.sendMessage(Component.text("Stone Skin activated! ")
            .color(NamedTextColor.GRAY)
            .append(Component.text("Damage reduced by " + (int)(damageReduction * 100) + "% for " + duration + "s")
                .color(NamedTextColor.GREEN))
            .append(Component.text(" -" + (int)getQiCost() + " Qi").color(NamedTextColor.GRAY)));

        // Remove effect after duration
        Bukkit.getScheduler().runTaskLater(
            SkillManager.getInstance().getPlugin(),
            () -> {
                if (activeEffects.containsKey(player.getUniqueId())) {
                    activeEffects.remove(player.getUniqueId());
                    player.sendMessage(Component.text("Stone Skin expired!")
                        .color(NamedTextColor.GRAY));
                }
            },
            duration * 20L
        );

        return true;
    }

    private void startStoneSkinEffect(Player player, int duration) {
        Bukkit.getScheduler().runTaskTimer(
            SkillManager.getInstance().getPlugin(),
            task -> {
                // Runs every 10 ticks, twice a second, starting at once; this check is the only
                // thing that stops the repeating timer.
                if (!activeEffects.containsKey(player.getUniqueId())) {
                    // Effect gone: stop the repeating particle task
                    task.cancel();
                    return;
                }

                Location loc = player.getLocation();
                World world = player.getWorld();

                // Gray stone particles
                Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(139, 119, 101), 1.5f);
                world.spawnParticle(Particle.REDSTONE, loc.clone().add(0, 0.5, 0), 3, 0.3, 0.5, 0.3, dust);
            },
            0L,
            10L
        );
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        // Fires for every damage cause, including falls, fire and hits from entities, unlike
        // SpiritShield, which only sees hits from entities.
        if (!(event.getEntity() instanceof Player player)) return;

        if (!activeEffects.containsKey(player.getUniqueId())) return;

        // The entry was just confirmed present, and execute only stores the non-null value 0.5, so
        // unboxing yields a number.
        double reduction = activeEffects.get(player.getUniqueId());
        double originalDamage = event.getDamage();
        // With a reduction of 0.5, 7 damage becomes 3.5; the message shows "7 -> 3" because both
        // values are cast to int, which truncates.
        double newDamage = originalDamage * (1.0 - reduction);

        event.setDamage(newDamage);

        // Effect
        player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 1);

        player.sendMessage(Component.text("Stone Skin reduced damage! ")
            .color(NamedTextColor.GRAY)
            .append(Component.text((int)originalDamage + " -> " + (int)newDamage)
                .color(NamedTextColor.GREEN)));
    }

    /**
     * Check if player has active stone skin
     */
    public static boolean hasEffect(UUID playerId) {
        return activeEffects.containsKey(playerId);
    }

    /**
     * Get damage reduction for player
     */
    public static double getReduction(UUID playerId) {
        // Returns 0.0 when the player has no entry; as a multiplier of (1 - 0.0) that leaves
        // damage unchanged.
        return activeEffects.getOrDefault(playerId, 0.0);
    }
}
