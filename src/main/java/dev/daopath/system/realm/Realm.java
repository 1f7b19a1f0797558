package dev.daopath.system.realm;

/**
 * Enum representing all cultivation realms in DaoPath
 * Each realm has specific requirements and properties
 */
public enum Realm {

    // Realm definitions: Name, tier, baseMaxQi, qiMultiplier, qiThreshold
    MORTAL("Mortal", 0, 100, 1.0, 0),
    /**
     * Each tier equals the constant's ordinal. getNextRealm follows declaration order, so
     * inserting or reordering constants changes progression.
     */
    QI_CONDENSATION("Qi Condensation", 1, 250, 1.5, 1000),
    FOUNDATION_BUILDING("Foundation Building", 2, 500, 2.0, 5000),
    CORE_FORMATION("Core Formation", 3, 1000, 2.5, 15000),
    NASCENT_SOUL("Nascent Soul", 4, 2000, 3.0, 50000),
    SPIRIT_TRANSFORMATION("Spirit Transformation", 5, 4000, 3.5, 150000),
    DIVINE_TRANSCENDENCE("Divine Transcendence", 6, 8000, 4.0, 400000),
    CELESTIAL("Celestial", 7, 15000, 5.0, 1000000),
    IMMORTAL("Immortal", 8, 30000, 6.0, 2500000),
    TRANSCENDENT("Transcendent", 9, 60000, 8.0, 10000000);

    private final String displayName;
    private final int tier;
    private final int baseMaxQi;
    private final double qiMultiplier;
    private final int qiThreshold;

    Realm(String displayName, int tier, int baseMaxQi, double qiMultiplier, int qiThreshold) {
        this.displayName = displayName;
        this.tier = tier;
        this.baseMaxQi = baseMaxQi;
        this.qiMultiplier = qiMultiplier;
        this.qiThreshold = qiThreshold;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTier() {
        return tier;
    }

    public int getBaseMaxQi() {
        return baseMaxQi;
    }

    public double getQiMultiplier() {
        return qiMultiplier;
    }

    public int getQiThreshold() {
        return qiThreshold;
    }

    /**
     * Calculate max Qi based on realm and level
     * @param level Current level
     * @return Max Qi for this realm and level
     */
    public int getMaxQi(int level) {
        // Level adds 10% per step, and the cast truncates. For QI_CONDENSATION at level 5: 250 *
        // 1.5 * 1.5 = 562.5, which gives 562. Level 0 yields baseMaxQi * qiMultiplier.
        return (int) (baseMaxQi * (1.0 + (level * 0.1)) * qiMultiplier);
    }

    /**
     * Get Qi regeneration rate
     * @return Qi regen rate for this realm
     */
    public double getRegenRate() {
        // Goes from 0.5 at tier 0 (MORTAL) to 2.75 at tier 9 (TRANSCENDENT).
        return 0.5 + (tier * 0.25);
    }

    /**
     * Get next realm in progression
     * @return Next realm or null if at max
     */
    public Realm getNextRealm() {
        // Uses ordinal, not tier. Returns null only for the last constant.
        int nextOrdinal = ordinal() + 1;
        if (nextOrdinal < values().length) {
            return values()[nextOrdinal];
        }
        return null;
    }

    /**
     * Get realm from tier number
     * @param tier Tier number (0-9)
     * @return Realm or MORTAL if invalid
     */
    public static Realm fromTier(int tier) {
        // An unknown tier falls back to MORTAL instead of null, unlike fromName.
        for (Realm realm : values()) {
            if (realm.tier == tier) {
                return realm;
            }
        }
        return MORTAL;
    }

    /**
     * Get realm by name
     * @param name Realm name
     * @return Realm or null if not found
     */
    public static Realm fromName(String name) {
        // Accepts either the constant name ("NASCENT_SOUL") or the display name ("Nascent Soul"),
        // ignoring case. A null name matches nothing.
        for (Realm realm : values()) {
            if (realm.name().equalsIgnoreCase(name) || realm.displayName.equalsIgnoreCase(name)) {
                return realm;
            }
        }
        return null;
    }
}
