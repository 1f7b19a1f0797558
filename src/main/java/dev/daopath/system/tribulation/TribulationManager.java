package dev.daopath.system.tribulation;

import dev.daopath.DaoPath;
import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.realm.Realm;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Manages heavenly tribulations during realm breakthroughs.
 *
 * Tribulation triggers when the target realm tier reaches the configured trigger realm.
 * Lightning strikes around the player with intensity based on target realm.
 */
public class TribulationManager {

    private static TribulationManager instance;
    private final ConfigManager config = ConfigManager.getInstance();
    private final CultivatorManager cultivatorManager;
    private final DaoPath plugin;

    // Track active tribulations
    private final Map<UUID, Boolean> tribulationActive;
    private final Random random;

    public TribulationManager(CultivatorManager cultivatorManager, DaoPath plugin) {
        this.cultivatorManager = cultivatorManager;
        this.plugin = plugin;
        this.tribulationActive = new HashMap<>();
        this.random = new Random();
        // Each construction replaces the shared instance; getInstance returns null until one
        // exists.
        instance = this;
    }

    /**
     * Check if a realm breakthrough should trigger a tribulation
     *
     * @param targetRealm The realm being broken through to
     * @return true if tribulation should trigger
     */
    public boolean shouldTriggerTribulation(Realm targetRealm) {
        if (!config.isTribulationEnabled()) {
            return false;
        }
        // Tribulation applies to the trigger tier and every tier above it.
        return targetRealm.getTier() >= config.getTribulationTriggerRealm();
    }

    /**
     * Trigger a heavenly tribulation for a player breaking through.
     *
     * @param player The cultivator
     * @param targetRealm The realm being broken through to
     * @param onSuccess Callback when tribulation is survived
     * @param onFail Callback when tribulation fails
     */
    public void triggerTribulation(Player player, Realm targetRealm,
                                   Runnable onSuccess, Runnable onFail) {
        // Without a tribulation, onSuccess runs at once on the calling thread and no entry is
        // added.
        if (!shouldTriggerTribulation(targetRealm)) {
            onSuccess.run();
            return;
        }

        int targetTier = targetRealm.getTier();
        int lightningCount = getLightningCount(targetTier);
        int damage = config.getTribulationDamage(targetTier);
        int warningSeconds = config.getTribulationWarningSeconds();
        int radius = config.getTribulationLightningRadius();

        // Mark tribulation as active
        tribulationActive.put(player.getUniqueId(), true);

        // Announce tribulation
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").color(NamedTextColor.DARK_RED));
        player.sendMessage(Component.text("  TRIBULATION HAS BEGUN!").color(NamedTextColor.RED));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").color(NamedTextColor.DARK_RED));
        player.sendMessage(Component.text("Dodge the lightning! Survive to breakthrough!").color(NamedTextColor.YELLOW));

        int totalDuration = warningSeconds + (lightningCount * 2); // 2 seconds between strikes

        // Start tribulation sequence
        startTribulation(player, lightningCount, damage, radius, warningSeconds, totalDuration, onSuccess, onFail);
    }

    private void startTribulation(Player player, int lightningCount, int damage,
                                  int radius, int warningSeconds, int totalDuration,
                                  Runnable onSuccess, Runnable onFail) {
        // Origin is captured once, so every warning and strike centres on where the player stood
        // at the start; moving away lowers the chance of being hit.
        Location playerLoc = player.getLocation();
        World world = player.getWorld();

        // Use Bukkit scheduler for warning and lightning sequence
        // Warning period
        for (int i = 0; i < warningSeconds; i++) {
            final int tick = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Tasks are never cancelled, so this guard is what stops them; once the entry is
                // removed, every remaining task does nothing. If the player goes offline, the next
                // strike removes the entry and the tribulation fails.
                if (!player.isOnline() || !tribulationActive.containsKey(player.getUniqueId())) {
                    return;
                }
                world.playSound(playerLoc, Sound.AMBIENT_CAVE, 1.0f, 0.5f);
                world.playSound(playerLoc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 0.5f);
                // The countdown runs from warningSeconds down to 1; with 5 it shows 5, 4, 3, 2, 1.
                int remaining = warningSeconds - tick;
                player.sendMessage(Component.text("Lightning in " + remaining + " seconds! MOVE!").color(NamedTextColor.RED));
                spawnWarningParticles(playerLoc, radius);
            }, i * 20L);
        }

        // Lightning strikes
        for (int i = 0; i < lightningCount; i++) {
            final int lightningIndex = i;
            // Strike i fires at (warningSeconds + 2i) seconds; with 5 warning seconds and 3
            // strikes that is ticks 100, 140 and 180.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline() && tribulationActive.remove(player.getUniqueId()) != null) {
                    onFail.run();
                }
                if (!player.isOnline() || !tribulationActive.containsKey(player.getUniqueId())) {
                    return;
                }

                // Strike around the tribulation origin at a random spot
                Location strikeLoc = getRandomStrikeLocation(playerLoc, radius);

                // Only the look of lightning: the damage below is the strike's whole damage
                world.strikeLightningEffect(strikeLoc);
                world.playSound(strikeLoc, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 1.0f, 1.0f);

                // Check if player hit at their current position
                Location currentLoc = player.getLocation();
                // Location.distance throws for locations in different worlds, so the world check
                // must come first. The hit zone is under 2 blocks in 3D, measured from the
                // origin's height.
                if (currentLoc.getWorld() == strikeLoc.getWorld() && currentLoc.distance(strikeLoc) < 2.0) {
                    player.damage(damage);
                    player.sendMessage(Component.text("HIT BY LIGHTNING! -" + damage + " HP").color(NamedTextColor.RED));

                    // Check if player died
                    if (player.getHealth() <= 0) {
                        player.sendMessage(Component.text("Tribulation failed! Try again when you're ready.").color(NamedTextColor.DARK_RED));
                        tribulationActive.remove(player.getUniqueId());
                        onFail.run();
                        return;
                    }
                } else {
                    player.sendMessage(Component.text("Dodged!").color(NamedTextColor.GREEN));
                }

                // If last lightning, complete tribulation
                if (lightningIndex == lightningCount - 1) {
                    tribulationActive.remove(player.getUniqueId());
                    player.sendMessage(Component.text("Tribulation survived! Breakthrough complete!").color(NamedTextColor.GOLD));
                    onSuccess.run();
                }

            }, (warningSeconds + i * 2) * 20L); // 2 seconds between strikes
        }
    }

    /**
     * Get a random location around center for lightning to strike
     */
    private Location getRandomStrikeLocation(Location center, int radius) {
        // Random direction, at least 1 block away from center
        double angle = random.nextDouble() * Math.PI * 2;
        // Strikes land between 1 and 1 + radius blocks out, never on the origin itself; radius 5
        // gives 1 to 6 blocks.
        double distance = 1 + random.nextDouble() * radius;

        double x = center.getX() + Math.cos(angle) * distance;
        double z = center.getZ() + Math.sin(angle) * distance;

        // Strikes keep the origin's Y, so the hit check uses the player's height relative to it.
        return new Location(center.getWorld(), x, center.getY(), z);
    }

    /**
     * Spawn warning particles around the area
     */
    private void spawnWarningParticles(Location center, int radius) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }

        // Spawn particles at random positions within the radius
        for (int i = 0; i < 10; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Particles cover 0 to radius blocks, one block above the origin, ten spots of three
            // each per warning second.
            double distance = random.nextDouble() * radius;

            double x = center.getX() + Math.cos(angle) * distance;
            double z = center.getZ() + Math.sin(angle) * distance;

            Location particleLoc = new Location(world, x, center.getY() + 1, z);
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 255, 0), 1.5f);
            world.spawnParticle(Particle.REDSTONE, particleLoc, 3, dust);
        }
    }

    /**
     * Get number of lightning strikes based on target realm tier.
     * Higher realms get more lightning strikes (harder tribulations).
     *
     * @param tier The target realm tier
     * @return Number of lightning strikes
     */
    private int getLightningCount(int tier) {
        // Scale lightning count with realm tier; unlisted tiers get 3
        return switch (tier) {
            case 4 -> 3;
            case 5 -> 5;
            case 6 -> 7;
            case 7 -> 10;
            case 8 -> 12;
            case 9 -> 20;
            // Tiers below 4 or above 9 also get 3 strikes.
            default -> 3;
        };
    }

    /**
     * Check if a player has an active tribulation.
     *
     * @param uuid Player's UUID
     * @return true if player is currently in a tribulation
     */
    public boolean isInTribulation(UUID uuid) {
        // Only the key's presence matters; the stored Boolean is never read.
        return tribulationActive.containsKey(uuid);
    }

    /**
     * Get the singleton instance
     */
    public static TribulationManager getInstance() {
        return instance;
    }
}
