package dev.daopath.system.potion;

import dev.daopath.DaoPath;
import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.realm.Realm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages potion effects based on cultivation realm
 */
public class PotionEffectManager {

    /**
     * Holds the most recently constructed manager. getInstance returns null until one has been
     * built.
     */
    private static PotionEffectManager instance;
    private final ConfigManager config;
    private final CultivatorManager cultivatorManager;
    private final DaoPath plugin;

    private final Map<UUID, BukkitTask> activeTasks;
    private BukkitTask refreshTask;

    public PotionEffectManager(CultivatorManager cultivatorManager, DaoPath plugin) {
        this.config = ConfigManager.getInstance();
        this.cultivatorManager = cultivatorManager;
        this.plugin = plugin;
        this.activeTasks = new HashMap<>();
        instance = this;
    }

    /**
     * Start the potion effect manager
     */
    public void start() {
        // When effects are disabled, no timer is scheduled and refreshTask stays null. Otherwise
        // the refresh runs at once and then every refresh-interval ticks, so any effect duration
        // shorter than that interval leaves a gap before the next refresh.
        if (!config.isPotionEffectsEnabled()) {
            return;
        }

        // Refresh all player effects
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAllPlayerEffects,
            0L, config.getPotionEffectRefreshInterval());
    }

    /**
     * Stop the potion effect manager
     */
    public void stop() {
        // refreshTask is null when start returned early or was never called.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        for (BukkitTask task : activeTasks.values()) {
            task.cancel();
        }
        activeTasks.clear();

        // Remove all effects
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Removes the managed effect types from every online player, whether or not they have
            // a cultivator and whatever applied the effect.
            clearAllEffects(player);
        }
    }

    /**
     * Update all player effects periodically
     */
    private void updateAllPlayerEffects() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!cultivatorManager.hasCultivator(player)) {
                continue;
            }

            applyEffectsForPlayer(player);
        }
    }

    /**
     * Apply potion effects for a player based on their cultivation level
     * @param player The player
     */
    public void applyEffectsForPlayer(Player player) {
        if (!config.isPotionEffectsEnabled()) {
            return;
        }

        if (!cultivatorManager.hasCultivator(player)) {
            return;
        }

        // Amplifiers and durations depend only on the realm tier, never on the level. Clearing
        // before reapplying means a tier whose configured duration is zero or less loses that
        // effect instead of keeping an older one.
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        Realm realm = cultivator.getRealm();
        int tier = realm.getTier();

        // Clear old effects first
        clearAllEffects(player);

        // Apply SPEED effect
        applyEffect(player,
            PotionEffectType.SPEED,
            tier,
            config.getSpeedAmplifier(tier),
            config.getSpeedDuration(tier));

        // Apply JUMP BOOST effect
        applyEffect(player,
            PotionEffectType.JUMP,
            tier,
            config.getJumpAmplifier(tier),
            config.getJumpDuration(tier));

        // Apply DAMAGE RESISTANCE effect
        applyEffect(player,
            PotionEffectType.DAMAGE_RESISTANCE,
            tier,
            config.getResistanceAmplifier(tier),
            config.getResistanceDuration(tier));

        // Apply FIRE RESISTANCE
        applyEffect(player,
            PotionEffectType.FIRE_RESISTANCE,
            tier,
            1,
            config.getFireResistanceDuration(tier));

        // Apply NIGHT VISION
        applyEffect(player,
            PotionEffectType.NIGHT_VISION,
            tier,
            1,
            config.getNightVisionDuration(tier));

        // Apply WATER BREATHING
        applyEffect(player,
            PotionEffectType.WATER_BREATHING,
            tier,
            1,
            config.getWaterBreathingDuration(tier));

        // Apply SLOW FALLING
        applyEffect(player,
            PotionEffectType.SLOW_FALLING,
            tier,
            1,
            config.getSlowFallingDuration(tier));

        // Apply REGENERATION
        applyEffect(player,
            PotionEffectType.REGENERATION,
            tier,
            config.getRegenerationAmplifier(tier),
            config.getRegenerationDuration(tier));

        // Apply ABSORPTION
        applyEffect(player,
            PotionEffectType.ABSORPTION,
            tier,
            config.getAbsorptionAmplifier(tier),
            config.getAbsorptionDuration(tier));
    }

    /**
     * Apply a single potion effect
     * @param player The player
     * @param effectType The effect type
     * @param tier The realm tier
     * @param amplifier The effect amplifier
     * @param durationTicks The duration in ticks
     */
    private void applyEffect(Player player, PotionEffectType effectType,
                            int tier, int amplifier, int durationTicks) {
        // Null types are skipped here and in clearAllEffects.
        if (effectType == null) {
            return;
        }

        // Skip effects without a positive duration
        if (durationTicks <= 0) {
            return;
        }

        // Calculate actual amplifier (config stores as 1-indexed)
        int actualAmplifier = Math.max(0, amplifier - 1);

        // Apply effect
        PotionEffect effect = new PotionEffect(effectType, durationTicks, actualAmplifier, true, false);
        // The effect is ambient and shows no particles. A config amplifier of 1 becomes 0 (level
        // I) and 3 becomes 2. Values of 0 or below are clamped to 0, and the fixed 1 passed for
        // fire resistance and the others also maps to 0.
        player.addPotionEffect(effect);
    }

    /**
     * Clear all effects from a player
     * @param player The player
     */
    private void clearAllEffects(Player player) {
        // This list must match the types applyEffectsForPlayer applies. A type left out here would
        // never be removed on refresh or stop.
        PotionEffectType[] effectTypes = {
            PotionEffectType.SPEED,
            PotionEffectType.JUMP,
            PotionEffectType.DAMAGE_RESISTANCE,
            PotionEffectType.FIRE_RESISTANCE,
            PotionEffectType.NIGHT_VISION,
            PotionEffectType.WATER_BREATHING,
            PotionEffectType.SLOW_FALLING,
            PotionEffectType.REGENERATION,
            PotionEffectType.ABSORPTION
        };

        for (PotionEffectType effectType : effectTypes) {
            if (effectType != null) {
                player.removePotionEffect(effectType);
            }
        }
    }

    /**
     * Apply effects on breakthrough
     * @param player The player
     */
    public void onBreakthrough(Player player) {
        // Reapplies right away so the new tier's values take effect without waiting for the next
        // timer run.
        applyEffectsForPlayer(player);
    }

    /**
     * Get instance
     * @return PotionEffectManager instance
     */
    public static PotionEffectManager getInstance() {
        return instance;
    }
}
