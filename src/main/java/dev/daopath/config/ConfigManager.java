/*
 * Reads the plugin's YAML configuration into typed fields and maps, and exposes them through
 * getters. The constructor creates every map, publishes itself as the static instance, then calls
 * loadConfig. loadConfig makes sure a config file exists, takes the plugin's configuration, and
 * fills the sections in a fixed order: qi, realms, skills, messages, settings, combat, aura,
 * flight, effects, tribulation, potion effects. Realm and skill entries are stored under
 * upper-cased keys, so lookups ignore case, while message keys are kept exactly as written.
 * Missing potion-effect values for tiers 1 to 9 fall back to built-in per-tier tables.
 */
package dev.daopath.config;

import dev.daopath.DaoPath;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    /**
     * Shared handle returned by getInstance. It is null until the first constructor call, and each
     * new ConfigManager replaces it.
     */
    private static ConfigManager instance;
    private final DaoPath plugin;
    /**
     * Stays null until loadConfig runs. Every load helper reads from this field, so the helpers
     * only work after it has been assigned.
     */
    private FileConfiguration config;

    // Qi Settings
    private double qiBaseRegen;
    private double qiRegenMultiplier;
    private int qiDisplayInterval;

    // Cultivation Settings
    private Map<String, RealmConfig> realms;
    /**
     * Keyed by the upper-cased skill key, which is what getSkillConfig upper-cases its argument to
     * match.
     */
    private Map<String, SkillConfig> skills;
    /**
     * Keyed by the message key exactly as it appears in the file, so getMessage is case-sensitive,
     * unlike the realm and skill lookups.
     */
    private Map<String, String> messages;

    // Settings
    private boolean xpFromMobKill;
    private boolean showXpMessage;
    private boolean showLevelUpMessage;

    // Combat Settings
    private boolean combatEnabled;
    private int combatBaseDamage;
    private int combatRealmMultiplier;
    private double combatCriticalTier46Chance;
    private double combatCriticalTier79Chance;
    private double combatCriticalMultiplier;

    // Aura Settings
    private boolean auraEnabled;
    private int auraIntervalTicks;
    private int auraParticlesPerTick;

    // Flight Settings
    private boolean flightEnabled;
    private int flightRealmRequired;
    private int flightQiCostPerSecond;
    private double flightSpeedTier56;
    private double flightSpeedTier78;
    private double flightSpeedTier9;

    // Effects Settings
    private boolean effectsBreakthroughEnabled;
    private boolean effectsSkillEnabled;

    // Tribulation Settings
    private boolean tribulationEnabled;
    private int tribulationTriggerRealm;
    private int tribulationWarningSeconds;
    private int tribulationLightningRadius;
    /**
     * Holds tiers 4 to 9 only, filled by loadTribulationConfig. It is never cleared, so a reload
     * overwrites the same six keys.
     */
    private Map<Integer, Integer> tribulationDamage;

    // Potion Effects Settings
    private boolean potionEffectsEnabled;
    private int potionEffectRefreshInterval;
    /**
     * Each of the per-effect maps below is keyed by tiers 1 to 9 and filled in one pass by
     * loadPotionEffectsConfig. Integer.MAX_VALUE appears among the default durations as the
     * largest value an int can hold.
     */
    private Map<Integer, Integer> speedAmplifier;
    private Map<Integer, Integer> speedDuration;
    private Map<Integer, Integer> jumpAmplifier;
    private Map<Integer, Integer> jumpDuration;
    private Map<Integer, Integer> resistanceAmplifier;
    private Map<Integer, Integer> resistanceDuration;
    private Map<Integer, Integer> fireResistanceDuration;
    private Map<Integer, Integer> nightVisionDuration;
    private Map<Integer, Integer> waterBreathingDuration;
    private Map<Integer, Integer> slowFallingDuration;
    private Map<Integer, Integer> regenerationAmplifier;
    private Map<Integer, Integer> regenerationDuration;
    private Map<Integer, Integer> absorptionAmplifier;
    private Map<Integer, Integer> absorptionDuration;

    /**
     * The maps must exist before loadConfig because the load helpers put into them. instance is
     * set before loading, so getInstance already returns this object while loading runs, and still
     * returns it if loading throws.
     */
    public ConfigManager(DaoPath plugin) {
        this.plugin = plugin;
        this.realms = new HashMap<>();
        this.skills = new HashMap<>();
        this.messages = new HashMap<>();
        this.tribulationDamage = new HashMap<>();
        this.speedAmplifier = new HashMap<>();
        this.speedDuration = new HashMap<>();
        this.jumpAmplifier = new HashMap<>();
        this.jumpDuration = new HashMap<>();
        this.resistanceAmplifier = new HashMap<>();
        this.resistanceDuration = new HashMap<>();
        this.fireResistanceDuration = new HashMap<>();
        this.nightVisionDuration = new HashMap<>();
        this.waterBreathingDuration = new HashMap<>();
        this.slowFallingDuration = new HashMap<>();
        this.regenerationAmplifier = new HashMap<>();
        this.regenerationDuration = new HashMap<>();
        this.absorptionAmplifier = new HashMap<>();
        this.absorptionDuration = new HashMap<>();
        instance = this;
        loadConfig();
    }

    /**
     * Can be called again to reload. Realms, skills and messages are cleared and rebuilt, while
     * the tribulation and potion maps are overwritten key by key for the same tiers.
     */
    public void loadConfig() {
        // Bukkit writes the bundled default config.yml only when no file exists yet, so existing
        // user edits are kept.
        plugin.saveDefaultConfig();
        // getConfig returns the plugin's cached configuration. Changes made on disk reach this
        // object only after the plugin itself reloads its config.
        this.config = plugin.getConfig();

        // Load Qi settings
        this.qiBaseRegen = config.getDouble("qi.base-regen", 1.0);
        this.qiRegenMultiplier = config.getDouble("qi.regen-multiplier", 1.5);
        this.qiDisplayInterval = config.getInt("qi.display-interval", 20);

        // Load realms
        loadRealms();

        // Load skills
        loadSkills();

        // Load messages
        loadMessages();

        // Load settings
        this.xpFromMobKill = config.getBoolean("settings.xp-from-mob-kill", true);
        this.showXpMessage = config.getBoolean("settings.show-xp-message", true);
        this.showLevelUpMessage = config.getBoolean("settings.show-level-up-message", true);

        // Load combat settings
        loadCombatConfig();

        // Load aura settings
        loadAuraConfig();

        // Load flight settings
        loadFlightConfig();

        // Load effects settings
        loadEffectsConfig();

        // Load tribulation settings
        loadTribulationConfig();

        // Load potion effects settings
        loadPotionEffectsConfig();

        // Reached only if every section above loaded without throwing.
        plugin.getLogger().info("Configuration loaded successfully");
    }

    /**
     * The critical chances are read as doubles and default to fractions, e.g. 0.1 for tiers 4 to 6
     * and 0.2 for tiers 7 to 9. The damage multiplier defaults to 2.0.
     */
    private void loadCombatConfig() {
        this.combatEnabled = config.getBoolean("combat.enabled", true);
        this.combatBaseDamage = config.getInt("combat.base-damage", 5);
        this.combatRealmMultiplier = config.getInt("combat.realm-damage-multiplier", 2);
        this.combatCriticalTier46Chance = config.getDouble("combat.critical.tier4-6-chance", 0.1);
        this.combatCriticalTier79Chance = config.getDouble("combat.critical.tier7-9-chance", 0.2);
        this.combatCriticalMultiplier = config.getDouble("combat.critical.damage-multiplier", 2.0);
    }

    /**
     * Reads three aura values with defaults of enabled, 10 and 3.
     */
    private void loadAuraConfig() {
        this.auraEnabled = config.getBoolean("aura.enabled", true);
        this.auraIntervalTicks = config.getInt("aura.interval-ticks", 10);
        this.auraParticlesPerTick = config.getInt("aura.particles-per-tick", 3);
    }

    /**
     * The three speed keys correspond to the tier bands that getFlightSpeed chooses between. The
     * realm-required value defaults to 5, the lowest band.
     */
    private void loadFlightConfig() {
        this.flightEnabled = config.getBoolean("flight.enabled", true);
        this.flightRealmRequired = config.getInt("flight.realm-required", 5);
        this.flightQiCostPerSecond = config.getInt("flight.qi-cost-per-second", 10);
        this.flightSpeedTier56 = config.getDouble("flight.speed-multiplier.tier5-6", 1.0);
        this.flightSpeedTier78 = config.getDouble("flight.speed-multiplier.tier7-8", 1.5);
        this.flightSpeedTier9 = config.getDouble("flight.speed-multiplier.tier9", 2.0);
    }

    private void loadEffectsConfig() {
        this.effectsBreakthroughEnabled = config.getBoolean("effects.breakthrough.enabled", true);
        this.effectsSkillEnabled = config.getBoolean("effects.skill.enabled", true);
    }

    /**
     * Damage keys exist only for tiers 4 to 9. The default trigger realm of 4 matches the lowest
     * tier that has a damage entry.
     */
    private void loadTribulationConfig() {
        this.tribulationEnabled = config.getBoolean("tribulation.enabled", true);
        this.tribulationTriggerRealm = config.getInt("tribulation.trigger-realm", 4);
        this.tribulationWarningSeconds = config.getInt("tribulation.warning-seconds", 3);
        this.tribulationLightningRadius = config.getInt("tribulation.lightning-radius", 3);

        // Each tier has its own key and default, rising from 10 at tier 4 to 40 at tier 9.
        this.tribulationDamage.put(4, config.getInt("tribulation.damage.tier4", 10));
        this.tribulationDamage.put(5, config.getInt("tribulation.damage.tier5", 15));
        this.tribulationDamage.put(6, config.getInt("tribulation.damage.tier6", 20));
        this.tribulationDamage.put(7, config.getInt("tribulation.damage.tier7", 25));
        this.tribulationDamage.put(8, config.getInt("tribulation.damage.tier8", 30));
        this.tribulationDamage.put(9, config.getInt("tribulation.damage.tier9", 40));
    }

    /**
     * Every effect field for each tier is read from "potion-effects.tierN.<effect>.<field>". For
     * example, tier 3 speed amplifier comes from "potion-effects.tier3.speed.amplifier" and falls
     * back to getDefaultSpeedAmplifier(3), which is 1.
     */
    private void loadPotionEffectsConfig() {
        this.potionEffectsEnabled = config.getBoolean("potion-effects.enabled", true);
        this.potionEffectRefreshInterval = config.getInt("potion-effects.refresh-interval", 100);

        // Tiers run 1 to 9 inclusive, so the default branches of the switch tables below are never
        // hit from this loop.
        for (int tier = 1; tier <= 9; tier++) {
            String path = "potion-effects.tier" + tier + ".";
            speedAmplifier.put(tier, config.getInt(path + "speed.amplifier", getDefaultSpeedAmplifier(tier)));
            speedDuration.put(tier, config.getInt(path + "speed.duration", getDefaultSpeedDuration(tier)));
            jumpAmplifier.put(tier, config.getInt(path + "jump.amplifier", getDefaultJumpAmplifier(tier)));
            jumpDuration.put(tier, config.getInt(path + "jump.duration", getDefaultJumpDuration(tier)));
            resistanceAmplifier.put(tier, config.getInt(path + "resistance.amplifier", getDefaultResistanceAmplifier(tier)));
            resistanceDuration.put(tier, config.getInt(path + "resistance.duration", getDefaultResistanceDuration(tier)));
            fireResistanceDuration.put(tier, config.getInt(path + "fire-resistance.duration", getDefaultFireResistanceDuration(tier)));
            nightVisionDuration.put(tier, config.getInt(path + "night-vision.duration", getDefaultNightVisionDuration(tier)));
            waterBreathingDuration.put(tier, config.getInt(path + "water-breathing.duration", getDefaultWaterBreathingDuration(tier)));
            slowFallingDuration.put(tier, config.getInt(path + "slow-falling.duration", getDefaultSlowFallingDuration(tier)));
            regenerationAmplifier.put(tier, config.getInt(path + "regeneration.amplifier", getDefaultRegenerationAmplifier(tier)));
            regenerationDuration.put(tier, config.getInt(path + "regeneration.duration", getDefaultRegenerationDuration(tier)));
            absorptionAmplifier.put(tier, config.getInt(path + "absorption.amplifier", getDefaultAbsorptionAmplifier(tier)));
            absorptionDuration.put(tier, config.getInt(path + "absorption.duration", getDefaultAbsorptionDuration(tier)));
        }
    }

    /**
     * Tiers 1 and 2 give 0, and tiers 3 and above give 1.
     */
    private int getDefaultSpeedAmplifier(int tier) {
        return tier >= 3 ? 1 : 0;
    }

    /**
     * The default branch, 3600, only applies to tiers outside 1 to 9. It matches the fallback in
     * getSpeedDuration.
     */
    private int getDefaultSpeedDuration(int tier) {
        return switch (tier) {
            case 1 -> 3600;
            case 2 -> 6000;
            case 3 -> 8400;
            case 4 -> 12000;
            case 5 -> 18000;
            case 6 -> 24000;
            case 7 -> 36000;
            case 8 -> 72000;
            case 9 -> Integer.MAX_VALUE;
            default -> 3600;
        };
    }

    /**
     * Tiers 1 to 5 give 0, and tiers 6 and above give 1.
     */
    private int getDefaultJumpAmplifier(int tier) {
        return tier >= 6 ? 1 : 0;
    }

    /**
     * Tier 1 has a duration even though its amplifier is 0. Tiers 2 to 5 get 0.
     */
    private int getDefaultJumpDuration(int tier) {
        return switch (tier) {
            case 1 -> 3600;
            case 6 -> 12000;
            case 7 -> 18000;
            case 8 -> 36000;
            case 9 -> 72000;
            default -> 0;
        };
    }

    private int getDefaultResistanceAmplifier(int tier) {
        // Tier 4 gives min(2, 3) = 2, and tier 5 gives 3. Tiers 6 to 9 are capped at 3. Tiers 1 to
        // 3 give 0, although tiers 2 and 3 still have nonzero durations below.
        return tier >= 4 ? Math.min(tier - 2, 3) : 0;
    }

    /**
     * Tiers 3, 4 and 5 share 6000, and tiers 6 and 7 share 12000. Tier 1 falls to the default of
     * 0.
     */
    private int getDefaultResistanceDuration(int tier) {
        return switch (tier) {
            case 2 -> 3600;
            case 3 -> 6000;
            case 4, 5 -> 6000;
            case 6, 7 -> 12000;
            case 8 -> 36000;
            case 9 -> 72000;
            default -> 0;
        };
    }

    /**
     * Starts at tier 3. Tiers 8 and 9 share the top value of 72000.
     */
    private int getDefaultFireResistanceDuration(int tier) {
        return switch (tier) {
            case 3 -> 6000;
            case 4 -> 12000;
            case 5 -> 18000;
            case 6 -> 24000;
            case 7 -> 36000;
            case 8, 9 -> 72000;
            default -> 0;
        };
    }

    private int getDefaultNightVisionDuration(int tier) {
        // Nested choice: tiers 7 to 9 give Integer.MAX_VALUE, tier 2 gives 12000, and every other
        // tier gives 0.
        return tier >= 7 ? Integer.MAX_VALUE : (tier == 2 ? 12000 : 0);
    }

    /**
     * Only tier 4 has a nonzero default.
     */
    private int getDefaultWaterBreathingDuration(int tier) {
        return tier == 4 ? 12000 : 0;
    }

    /**
     * Only tier 5 has a nonzero default.
     */
    private int getDefaultSlowFallingDuration(int tier) {
        return tier == 5 ? 6000 : 0;
    }

    /**
     * Only tier 9 raises the regeneration amplifier, to 1.
     */
    private int getDefaultRegenerationAmplifier(int tier) {
        return tier == 9 ? 1 : 0;
    }

    /**
     * Only tiers 8 and 9 get a regeneration duration.
     */
    private int getDefaultRegenerationDuration(int tier) {
        return switch (tier) {
            case 8 -> 12000;
            case 9 -> 24000;
            default -> 0;
        };
    }

    /**
     * Absorption defaults exist only at tier 9, with amplifier 3 and duration 36000 in the next
     * method.
     */
    private int getDefaultAbsorptionAmplifier(int tier) {
        return tier == 9 ? 3 : 0;
    }

    private int getDefaultAbsorptionDuration(int tier) {
        return tier == 9 ? 36000 : 0;
    }

    /**
     * Cleared first so realms removed from the file disappear on reload. With no "realms" section,
     * the map stays empty and getRealmConfig returns null for every name.
     */
    private void loadRealms() {
        realms.clear();
        if (config.isConfigurationSection("realms")) {
            // getKeys(false) lists only direct children, so each top-level key under realms
            // becomes one RealmConfig.
            for (String key : config.getConfigurationSection("realms").getKeys(false)) {
                String path = "realms." + key;
                RealmConfig realm = new RealmConfig();
                // name keeps the key's original case even though the map key is upper-cased. Keys
                // differing only in case collide, and the one iterated last wins.
                realm.name = key;
                // Both name fields fall back to the raw key, so a realm with only numeric settings
                // still has printable names.
                realm.displayName = config.getString(path + ".display-name", key);
                realm.chineseName = config.getString(path + ".chinese-name", key);
                realm.maxQi = config.getInt(path + ".max-qi", 100);
                realm.qiThreshold = config.getInt(path + ".qi-threshold", 0);
                realms.put(key.toUpperCase(), realm);
            }
        }
    }

    /**
     * Follows the same clear-then-rebuild and upper-case keying as loadRealms.
     */
    private void loadSkills() {
        skills.clear();
        if (config.isConfigurationSection("skills")) {
            for (String key : config.getConfigurationSection("skills").getKeys(false)) {
                String path = "skills." + key;
                SkillConfig skill = new SkillConfig();
                skill.name = key;
                skill.displayName = config.getString(path + ".display-name", key);
                skill.qiCost = config.getDouble(path + ".qi-cost", 20.0);
                // The configured value is multiplied by 1000, so the default of 3 becomes 3000.
                skill.cooldown = config.getLong(path + ".cooldown", 3) * 1000L;
                skill.damage = config.getInt(path + ".damage", 10);
                skill.duration = config.getInt(path + ".duration", 5);
                skill.absorbAmount = config.getInt(path + ".absorb-amount", 50);
                skill.distance = config.getInt(path + ".distance", 5);
                skills.put(key.toUpperCase(), skill);
            }
        }
    }

    /**
     * Only top-level keys are read. A missing section leaves the map empty, so every getMessage
     * call returns "".
     */
    private void loadMessages() {
        messages.clear();
        if (config.isConfigurationSection("messages")) {
            for (String key : config.getConfigurationSection("messages").getKeys(false)) {
                messages.put(key, config.getString("messages." + key, ""));
            }
        }
    }

    /**
     * An unknown key yields "" rather than null, so callers can send or format the result without
     * a null check.
     */
    public String getMessage(String key) {
        return messages.getOrDefault(key, "");
    }

    /**
     * Each placeholder is replaced as the literal text "{key}". For example, "Reached {realm}"
     * with realm=Foundation becomes "Reached Foundation". Replacements run in the map's iteration
     * order, so a value that itself contains "{...}" may or may not be substituted.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String msg = getMessage(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            msg = msg.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return msg;
    }

    public double getQiBaseRegen() {
        return qiBaseRegen;
    }

    public double getQiRegenMultiplier() {
        return qiRegenMultiplier;
    }

    public int getQiDisplayInterval() {
        return qiDisplayInterval;
    }

    /**
     * The argument is upper-cased to match the stored keys, so a null name throws. An unknown name
     * returns null.
     */
    public RealmConfig getRealmConfig(String name) {
        return realms.get(name.toUpperCase());
    }

    /**
     * Upper-cases the name like getRealmConfig, so it also returns null for unknown names.
     */
    public SkillConfig getSkillConfig(String name) {
        return skills.get(name.toUpperCase());
    }

    public boolean isXpFromMobKill() {
        return xpFromMobKill;
    }

    public boolean isShowXpMessage() {
        return showXpMessage;
    }

    public boolean isShowLevelUpMessage() {
        return showLevelUpMessage;
    }

    public boolean isCombatEnabled() {
        return combatEnabled;
    }

    public int getCombatBaseDamage() {
        return combatBaseDamage;
    }

    public int getCombatRealmMultiplier() {
        return combatRealmMultiplier;
    }

    public double getCombatCriticalTier46Chance() {
        return combatCriticalTier46Chance;
    }

    public double getCombatCriticalTier79Chance() {
        return combatCriticalTier79Chance;
    }

    public double getCombatCriticalMultiplier() {
        return combatCriticalMultiplier;
    }

    public boolean isAuraEnabled() {
        return auraEnabled;
    }

    public int getAuraIntervalTicks() {
        return auraIntervalTicks;
    }

    public int getAuraParticlesPerTick() {
        return auraParticlesPerTick;
    }

    public boolean isFlightEnabled() {
        return flightEnabled;
    }

    public int getFlightRealmRequired() {
        return flightRealmRequired;
    }

    public int getFlightQiCostPerSecond() {
        return flightQiCostPerSecond;
    }

    public double getFlightSpeedTier56() {
        return flightSpeedTier56;
    }

    public double getFlightSpeedTier78() {
        return flightSpeedTier78;
    }

    public double getFlightSpeedTier9() {
        return flightSpeedTier9;
    }

    /**
     * Checks bands from highest to lowest. For example, tier 8 fails the >= 9 check and returns
     * flightSpeedTier78. Tiers below 5 get a fixed 1.0 that no config key changes.
     */
    public double getFlightSpeed(int realmTier) {
        if (realmTier >= 9) return flightSpeedTier9;
        if (realmTier >= 7) return flightSpeedTier78;
        if (realmTier >= 5) return flightSpeedTier56;
        return 1.0;
    }

    public boolean isEffectsBreakthroughEnabled() {
        return effectsBreakthroughEnabled;
    }

    public boolean isEffectsSkillEnabled() {
        return effectsSkillEnabled;
    }

    public boolean isTribulationEnabled() {
        return tribulationEnabled;
    }

    public int getTribulationTriggerRealm() {
        return tribulationTriggerRealm;
    }

    public int getTribulationWarningSeconds() {
        return tribulationWarningSeconds;
    }

    public int getTribulationLightningRadius() {
        return tribulationLightningRadius;
    }

    /**
     * Tiers outside 4 to 9 get 10, the same value as the tier 4 default.
     */
    public int getTribulationDamage(int tier) {
        return tribulationDamage.getOrDefault(tier, 10);
    }

    public boolean isPotionEffectsEnabled() {
        return potionEffectsEnabled;
    }

    public int getPotionEffectRefreshInterval() {
        return potionEffectRefreshInterval;
    }

    /**
     * Each potion getter returns the loaded per-tier value. For tiers outside 1 to 9 it returns a
     * fixed fallback, which is 0 in most cases.
     */
    public int getSpeedAmplifier(int tier) {
        return speedAmplifier.getOrDefault(tier, 0);
    }

    /**
     * The fallback of 3600 here differs from the 0 used by the other duration getters, and matches
     * getDefaultSpeedDuration's default branch.
     */
    public int getSpeedDuration(int tier) {
        return speedDuration.getOrDefault(tier, 3600);
    }

    public int getJumpAmplifier(int tier) {
        return jumpAmplifier.getOrDefault(tier, 0);
    }

    public int getJumpDuration(int tier) {
        return jumpDuration.getOrDefault(tier, 0);
    }

    public int getResistanceAmplifier(int tier) {
        return resistanceAmplifier.getOrDefault(tier, 0);
    }

    public int getResistanceDuration(int tier) {
        return resistanceDuration.getOrDefault(tier, 0);
    }

    public int getFireResistanceDuration(int tier) {
        return fireResistanceDuration.getOrDefault(tier, 0);
    }

    public int getNightVisionDuration(int tier) {
        return nightVisionDuration.getOrDefault(tier, 0);
    }

    public int getWaterBreathingDuration(int tier) {
        return waterBreathingDuration.getOrDefault(tier, 0);
    }

    public int getSlowFallingDuration(int tier) {
        return slowFallingDuration.getOrDefault(tier, 0);
    }

    public int getRegenerationAmplifier(int tier) {
        return regenerationAmplifier.getOrDefault(tier, 0);
    }

    public int getRegenerationDuration(int tier) {
        return regenerationDuration.getOrDefault(tier, 0);
    }

    public int getAbsorptionAmplifier(int tier) {
        return absorptionAmplifier.getOrDefault(tier, 0);
    }

    public int getAbsorptionDuration(int tier) {
        return absorptionDuration.getOrDefault(tier, 0);
    }

    /**
     * Returns null until a ConfigManager has been constructed.
     */
    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Plain holder filled by loadRealms. getRealmConfig returns the stored object itself, so
     * changing its fields affects later lookups until the next load replaces it.
     */
    public static class RealmConfig {
        public String name;
        public String displayName;
        public String chineseName;
        public int maxQi;
        public int qiThreshold;
    }

    /**
     * Filled by loadSkills. cooldown holds the configured value already multiplied by 1000, so
     * callers should not scale it again.
     */
    public static class SkillConfig {
        public String name;
        public String displayName;
        public double qiCost;
        public long cooldown;
        public int damage;
        public int duration;
        public int absorbAmount;
        public int distance;
    }
}
