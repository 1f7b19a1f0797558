package dev.daopath.system.skill;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.qi.QiSystem;
import dev.daopath.system.realm.Realm;

import org.bukkit.entity.Player;

/**
 * Skill represents a cultivator ability that uses Qi
 */
public abstract class Skill {

    private final String id;
    private final String name;
    private final String description;
    private final double qiCost;
    private final long cooldownMillis;
    private final Realm requiredRealm;
    private final int requiredLevel;

    protected Skill(String id, String name, String description, double qiCost, long cooldownMillis,
                    Realm requiredRealm, int requiredLevel) {
        // Lowercased once so that registry keys and cooldown keys stay case-insensitive. A null id
        // throws here.
        this.id = id.toLowerCase();
        this.name = name;
        this.description = description;
        this.qiCost = qiCost;
        this.cooldownMillis = cooldownMillis;
        this.requiredRealm = requiredRealm;
        this.requiredLevel = requiredLevel;
    }

    /**
     * Execute the skill effect
     * @param player The player using the skill
     * @return true if skill was successfully executed
     */
    public abstract boolean execute(Player player);

    // Getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getQiCost() {
        return qiCost;
    }

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    public long getCooldownSeconds() {
        // Integer division truncates, so 1500 ms shows as 1.
        return cooldownMillis / 1000;
    }

    public Realm getRequiredRealm() {
        return requiredRealm;
    }

    public int getRequiredLevel() {
        return requiredLevel;
    }

    /**
     * Check if player can use this skill
     * @param player The player to check
     * @param cultivator Their cultivator data
     * @return true if they can use the skill
     */
    public boolean canUse(Player player, CultivatorData cultivator) {
        // Checks run in this order: realm, level, Qi, then cooldown. The result does not say which
        // check failed, so callers must re-check to explain the failure.
        if (cultivator == null) return false;

        // Check realm requirement
        if (cultivator.getRealm().getTier() < requiredRealm.getTier()) {
            return false;
        }

        // Check level requirement
        if (cultivator.getLevel() < requiredLevel) {
            return false;
        }

        // Check Qi availability
        if (!cultivator.hasEnoughQi(qiCost)) {
            return false;
        }

        // Check cooldown
        if (QiSystem.getInstance().hasCooldown(player.getUniqueId(), id)) {
            return false;
        }

        return true;
    }

    /**
     * Apply cooldown after use
     * @param player The player who used the skill
     */
    public void applyCooldown(Player player) {
        QiSystem.getInstance().setCooldown(player.getUniqueId(), id, cooldownMillis);
    }

    /**
     * Consume Qi for skill cost
     * @param cultivator The cultivator data
     * @return true if Qi was successfully consumed
     */
    public boolean consumeQi(CultivatorData cultivator) {
        // Returns QiSystem's result unchanged.
        return QiSystem.getInstance().consumeQi(cultivator, qiCost);
    }

    /**
     * Get cooldown remaining message
     * @param player The player
     * @return Formatted cooldown message or null if not on cooldown
     */
    public String getCooldownMessage(Player player) {
        long remaining = QiSystem.getInstance().getCooldownRemaining(player.getUniqueId(), id);
        // Returns null once the cooldown has run out. SkillManager uses that null to tell cooldown
        // failures from other failures.
        if (remaining <= 0) return null;

        // For example, 2400 ms remaining formats as "Cooldown: 2.4s".
        double seconds = remaining / 1000.0;
        return String.format("Cooldown: %.1fs", seconds);
    }
}
