package dev.daopath.system.qi;

import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * QiSystem - Manages Qi regeneration and pool management
 */
public class QiSystem {

    /**
     * Holds the most recently constructed system and is null until one exists.
     */
    private static QiSystem instance;
    private final CultivatorManager cultivatorManager;
    /**
     * Keys are playerUUID:skillId and values are absolute wall-clock end times in milliseconds.
     * The concurrent map allows access from threads other than the tick task.
     */
    private final Map<String, Long> cooldowns;
    private BukkitRunnable tickTask;
    private boolean running;

    public QiSystem(CultivatorManager cultivatorManager) {
        this.cultivatorManager = cultivatorManager;
        this.cooldowns = new ConcurrentHashMap<>();
        this.running = false;
        instance = this;
    }

    /**
     * Start the Qi system ticking
     */
    public void start() {
        // The running flag keeps a second start from scheduling a duplicate timer.
        if (running) return;

        running = true;
        tickTask = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };

        // Run every tick (20 ticks = 1 second)
        tickTask.runTaskTimer(cultivatorManager.getPlugin(), 1L, 1L);
        cultivatorManager.getPlugin().getLogger().info("QiSystem started");
    }

    /**
     * Stop the Qi system
     */
    public void stop() {
        if (tickTask != null) {
            tickTask.cancel();
            // Nulling the task and resetting running let start create a fresh runnable, since a
            // cancelled BukkitRunnable cannot be scheduled again.
            tickTask = null;
        }
        running = false;
    }

    /**
     * Main tick method - called every tick
     */
    private void tick() {
        // Process all online players with cultivators
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players without a cultivator get neither regeneration nor a Qi bar.
            CultivatorData cultivator = cultivatorManager.getCultivator(player);
            if (cultivator != null) {
                // Regenerate Qi
                regenerateQi(cultivator);

                // Update Qi bar display
                QiBar.update(player, cultivator);
            }
        }
    }

    /**
     * Regenerate Qi for a cultivator
     */
    private void regenerateQi(CultivatorData cultivator) {
        // Config values are read on every tick rather than cached here.
        ConfigManager config = ConfigManager.getInstance();

        // Calculate Qi regeneration based on:
        // - Base regeneration from config
        // - Realm tier times the regen multiplier
        // - Bonus from current level

        double baseRegen = config.getQiBaseRegen();
        double multiplier = config.getQiRegenMultiplier();
        double realmBonus = cultivator.getRealm().getTier() * multiplier;
        double levelBonus = cultivator.getLevel() * 0.05; // 0.05 Qi per level per second

        // Example: base 1.0, multiplier 0.5, tier 3 and level 10 give 1.0 + 1.5 + 0.5 = 3.0 per
        // second, or 0.15 per tick. The same amount feeds both the Qi pool and threshold progress.
        double totalRegen = (baseRegen + realmBonus + levelBonus) / 20.0; // Convert to per-tick

        // Add Qi
        cultivator.addQi(totalRegen);

        // Also add to QI threshold progress
        cultivator.addQiThresholdProgress(totalRegen);
    }

    /**
     * Check if a player has a cooldown
     */
    public boolean hasCooldown(UUID playerId, String skillId) {
        Long cooldownEnd = cooldowns.get(generateCooldownKey(playerId, skillId));
        if (cooldownEnd == null) {
            return false;
        }
        // Expired entries stay in the map and simply read as inactive once the clock passes their
        // end time.
        return System.currentTimeMillis() < cooldownEnd;
    }

    /**
     * Get the remaining cooldown time in milliseconds
     */
    public long getCooldownRemaining(UUID playerId, String skillId) {
        Long cooldownEnd = cooldowns.get(generateCooldownKey(playerId, skillId));
        if (cooldownEnd == null) {
            return 0;
        }
        long remaining = cooldownEnd - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    /**
     * Set a cooldown for a player
     */
    public void setCooldown(UUID playerId, String skillId, long durationMs) {
        // Overwrites any running cooldown. A zero or negative duration leaves none active.
        cooldowns.put(generateCooldownKey(playerId, skillId),
                System.currentTimeMillis() + durationMs);
    }

    /**
     * Clear a cooldown for a player
     */
    public void clearCooldown(UUID playerId, String skillId) {
        cooldowns.remove(generateCooldownKey(playerId, skillId));
    }

    /**
     * Clear all cooldowns for a player; returns how many of them were still running
     */
    public int clearAllCooldowns(UUID playerId) {
        // This is a prefix match on the UUID string. UUID strings have a fixed length, so keys of
        // other players never match.
        int stillRunning = (int) cooldowns.entrySet().stream().filter(entry -> entry.getKey().startsWith(playerId.toString())
                && entry.getValue() > System.currentTimeMillis()).count();
        cooldowns.keySet().removeIf(key -> key.startsWith(playerId.toString()));
        return stillRunning;
    }

    /**
     * Generate a cooldown key
     */
    private String generateCooldownKey(UUID playerId, String skillId) {
        return playerId.toString() + ":" + skillId;
    }

    /**
     * Consume Qi from a cultivator
     * Returns true if successful, false if not enough Qi
     */
    public boolean consumeQi(CultivatorData cultivator, double amount) {
        // Qi is left untouched when the check fails.
        if (cultivator.hasEnoughQi(amount)) {
            cultivator.consumeQi(amount);
            return true;
        }
        return false;
    }

    /**
     * Get the QiSystem instance
     */
    public static QiSystem getInstance() {
        return instance;
    }

    /**
     * Check if the system is running
     */
    public boolean isRunning() {
        return running;
    }
}
