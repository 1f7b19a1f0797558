/*
 * Holds one player's cultivation state: realm, level, qi and its cap, experience,
 * breakthrough-threshold progress, unlocked skill ids, slot-to-skill bindings and play-time
 * figures. maxQi is derived from realm.getMaxQi(level) whenever realm or level changes, and setQi
 * clamps qi into [0, maxQi]. levelUp spends level*100 experience per level. breakthrough moves to
 * the next realm at level 1 only when canBreakthrough's three conditions hold. Realm changes
 * unlock skills cumulatively through unlockSkillsForRealm. Bindings only accept skills that are
 * already unlocked, except for the defaults written directly.
 */
package dev.daopath.core;

import dev.daopath.system.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CultivatorData {

    private final UUID playerId;
    private Realm realm;
    private int level;
    private double qi;
    private double maxQi;
    private int experience;
    /**
     * Accumulates toward getQiThreshold(); every constructor starts it at 0, so it is not restored
     * from saved data here.
     */
    private double qiThresholdProgress; // 突破阈值进度

    // 技能系统
    private Set<String> unlockedSkills;
    /**
     * Keys are lowercased by setSkillBinding and getSkillBinding, so lookups are case-insensitive.
     */
    private Map<String, String> skillBindings; // slot -> skillId

    // 统计数据
    private long lastLogin;
    private long totalPlayTime;

    /**
     * A fresh player starts as MORTAL level 1 with 50 qi. qi is assigned directly rather than
     * through setQi, so it is not clamped to the computed maxQi.
     */
    public CultivatorData(UUID playerId) {
        this.playerId = playerId;
        this.realm = Realm.MORTAL;
        this.level = 1;
        this.qi = 50.0;
        this.maxQi = realm.getMaxQi(level);
        this.experience = 0;
        this.qiThresholdProgress = 0.0;
        this.unlockedSkills = new HashSet<>();
        this.skillBindings = new HashMap<>();
        this.lastLogin = System.currentTimeMillis();
        this.totalPlayTime = 0;

        // 默认技能绑定
        setDefaultBindings();
    }

    /**
     * The given skill set is stored without copying, so the caller and this object share it.
     * Bindings are never taken from input here and always start as the defaults.
     */
    public CultivatorData(UUID playerId, Realm realm, int level, double qi,
                         int experience, Set<String> unlockedSkills, long totalPlayTime) {
        this.playerId = playerId;
        this.realm = realm;
        this.level = level;
        this.qi = qi;
        this.maxQi = realm.getMaxQi(level);
        this.experience = experience;
        this.qiThresholdProgress = 0.0; // 默认值
        this.unlockedSkills = unlockedSkills != null ? unlockedSkills : new HashSet<>();
        this.skillBindings = new HashMap<>();
        this.lastLogin = System.currentTimeMillis();
        this.totalPlayTime = totalPlayTime;

        // 默认技能绑定
        setDefaultBindings();
    }

    public CultivatorData(UUID playerId, Realm realm, int level, double qi,
                         int experience, Set<String> unlockedSkills, long totalPlayTime,
                         Map<String, String> skillBindings) {
        this.playerId = playerId;
        this.realm = realm;
        this.level = level;
        this.qi = qi;
        this.maxQi = realm.getMaxQi(level);
        this.experience = experience;
        this.qiThresholdProgress = 0.0;
        this.unlockedSkills = unlockedSkills != null ? unlockedSkills : new HashSet<>();
        // The bindings map is copied, so later edits to the caller's map do not leak in. A null or
        // empty map falls back to the defaults below.
        this.skillBindings = skillBindings != null ? new HashMap<>(skillBindings) : new HashMap<>();
        this.lastLogin = System.currentTimeMillis();
        this.totalPlayTime = totalPlayTime;

        // 如果skillBindings为空，使用默认绑定
        if (this.skillBindings.isEmpty()) {
            setDefaultBindings();
        }
    }

    private void setDefaultBindings() {
        skillBindings.put("right", "qi_blast");
        skillBindings.put("left", "qi_shield");
        skillBindings.put("double", "flash_step");
    }

    // Getters and Setters
    public UUID getPlayerId() {
        return playerId;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Recomputes maxQi for the current level but leaves qi untouched, unlike setRealmAndLevel.
     */
    public void setRealm(Realm realm) {
        this.realm = realm;
        this.maxQi = realm.getMaxQi(level);

        // 解锁该境界的所有技能
        unlockSkillsForRealm(realm);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Levels below 1 are raised to 1. For example, setLevel(0) gives level 1 before maxQi is
        // recomputed.
        this.level = Math.max(1, level);
        this.maxQi = realm.getMaxQi(this.level);
    }

    public double getQi() {
        return qi;
    }

    public void setQi(double qi) {
        // Clamps into [0, maxQi]. With maxQi 100, setQi(130) stores 100 and setQi(-5) stores 0.
        this.qi = Math.max(0, Math.min(qi, maxQi));
    }

    public void addQi(double amount) {
        setQi(this.qi + amount);
    }

    public void consumeQi(double amount) {
        // Spending more than is held leaves 0 instead of failing; hasEnoughQi is the separate
        // check.
        setQi(this.qi - amount);
    }

    public boolean hasEnoughQi(double amount) {
        return qi >= amount;
    }

    public double getMaxQi() {
        return maxQi;
    }

    public void setMaxQi(double maxQi) {
        // Floors the cap at 1. The current qi is not re-clamped to the new cap.
        this.maxQi = Math.max(1, maxQi);
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = Math.max(0, experience);
    }

    public void addExperience(int amount) {
        // Unlike setExperience, no floor at 0 is applied to the result.
        this.experience += amount;
    }

    public int getExperienceForNextLevel() {
        // Cost grows linearly with level: level 3 needs 300.
        return level * 100;
    }

    public boolean canLevelUp() {
        return experience >= getExperienceForNextLevel();
    }

    /**
     * Applies at most one level per call; CultivatorManager.addExperience loops for several. With
     * level 2 and 250 experience, 200 is spent, leaving 50 at level 3. Qi then gains 50, capped at
     * the new maxQi.
     */
    public void levelUp() {
        if (canLevelUp()) {
            experience -= getExperienceForNextLevel();
            level++;
            maxQi = realm.getMaxQi(level);
            qi = Math.min(qi + 50, maxQi); // 升级时恢复部分灵力
        }
    }

    // 技能系统
    public Set<String> getUnlockedSkills() {
        // Returns the live set, so callers can modify it directly.
        return unlockedSkills;
    }

    public void unlockSkill(String skillId) {
        unlockedSkills.add(skillId);
    }

    public boolean hasSkill(String skillId) {
        return unlockedSkills.contains(skillId);
    }

    /**
     * A null skillId clears the slot. Otherwise the binding is stored only if the skill is
     * unlocked, and it is silently ignored if not. hasSkill checks the id as given, while the
     * stored value is lowercased. The slot is not checked against isValidSlot.
     */
    public void setSkillBinding(String slot, String skillId) {
        if (skillId == null) {
            skillBindings.remove(slot.toLowerCase());
        } else {
            if (hasSkill(skillId)) {
                skillBindings.put(slot.toLowerCase(), skillId.toLowerCase());
            }
        }
    }

    // 根据境界自动绑定技能
    public void autoBindSkillsForRealm(Realm targetRealm) {
        // Fills a slot only when it is empty, and only if setSkillBinding accepts the skill as
        // unlocked. Realms without a case do nothing.
        switch (targetRealm) {
            case QI_CONDENSATION:
                if (getSkillBinding("right") == null) {
                    setSkillBinding("right", "qi_blast");
                }
                break;
            case FOUNDATION_BUILDING:
                if (getSkillBinding("left") == null) {
                    setSkillBinding("left", "qi_shield");
                }
                break;
            case CORE_FORMATION:
                if (getSkillBinding("double") == null) {
                    setSkillBinding("double", "flash_step");
                }
                break;
            // 可以根据需要添加更多境界的自动绑定
        }
    }

    public String getSkillBinding(String slot) {
        return skillBindings.get(slot.toLowerCase());
    }

    public Map<String, String> getAllSkillBindings() {
        // Returns a copy, so changes by the caller do not affect the stored bindings.
        return new HashMap<>(skillBindings);
    }

    public boolean isValidSlot(String slot) {
        return slot.equalsIgnoreCase("left") || slot.equalsIgnoreCase("right") || slot.equalsIgnoreCase("double");
    }

    // 统计数据
    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public void addPlayTime(long millis) {
        this.totalPlayTime += millis;
    }

    // 实用方法
    public double getQiPercentage() {
        // The guard returns 0 when the realm-derived cap is 0 or lower, avoiding division by zero.
        return maxQi > 0 ? (qi / maxQi) * 100 : 0;
    }

    // 突破阈值系统
    public double getQiThresholdProgress() {
        return qiThresholdProgress;
    }

    public void addQiThresholdProgress(double amount) {
        // No clamping is applied, so negative amounts can lower the progress below 0.
        this.qiThresholdProgress += amount;
    }

    public void setQiThresholdProgress(double progress) {
        this.qiThresholdProgress = Math.max(0, progress);
    }

    public void resetQiThresholdProgress() {
        this.qiThresholdProgress = 0;
    }

    public int getQiThreshold() {
        // Uses the next realm's threshold; at the final realm (no next) it returns 0.
        return realm.getNextRealm() != null ? realm.getNextRealm().getQiThreshold() : 0;
    }

    public double getQiThresholdPercentage() {
        int threshold = getQiThreshold();
        // With progress 150 and threshold 600 this gives 25. With no threshold, 100 is reported.
        return threshold > 0 ? (qiThresholdProgress / threshold) * 100 : 100;
    }

    // 用于设置境界和等级（跳过中间层）
    public void setRealmAndLevel(Realm realm, int level) {
        this.realm = realm;
        this.level = Math.max(1, level);
        this.maxQi = realm.getMaxQi(this.level);
        // Existing qi is cut down to the new cap when it would exceed it, but never raised.
        this.qi = Math.min(this.qi, this.maxQi);

        // 解锁该境界的所有技能
        unlockSkillsForRealm(realm);
    }

    /**
     * All three checks must pass. For example, with maxQi 1000 at level 10, qi must be at least
     * 900 and progress must reach the next realm's threshold.
     */
    public boolean canBreakthrough() {
        Realm nextRealm = realm.getNextRealm();
        if (nextRealm == null) return false;

        // 条件1：每重达到10层
        if (level < 10) return false;

        // 条件2：灵力积累到90%
        if (qi < maxQi * 0.9) return false;

        // 条件3：完成突破阈值进度(100%)
        if (qiThresholdProgress < getQiThreshold()) return false;

        return true;
    }

    public void breakthrough() {
        // Re-checks the conditions, so calling this when they fail has no effect.
        if (!canBreakthrough()) return;

        Realm nextRealm = realm.getNextRealm();
        if (nextRealm != null) {
            this.realm = nextRealm;
            this.level = 1;  // 新境界从第1层开始
            // Uses the realm just assigned, so the cap is the new realm's level-1 value.
            this.maxQi = realm.getMaxQi(level);
            this.qi = maxQi;  // 恢复满灵力
            this.experience = 0;
            this.qiThresholdProgress = 0;  // 重置突破阈值进度

            // 解锁新境界的技能
            unlockSkillsForRealm(nextRealm);
        }
    }

    /**
     * Unlocks the skills of every non-MORTAL realm whose tier is at or below the target, not just
     * the target's own. The set ignores duplicates, so repeated calls are harmless. Moving to a
     * lower realm never removes skills.
     */
    private void unlockSkillsForRealm(Realm targetRealm) {
        // 根据境界解锁相应技能
        for (Realm r : Realm.values()) {
            if (r == Realm.MORTAL) continue;

            // 如果当前已达到或超过该境界，解锁其技能
            if (r.getTier() <= targetRealm.getTier()) {
                switch (r) {
                    case QI_CONDENSATION:
                        unlockSkill("qi_blast");
                        break;
                    case FOUNDATION_BUILDING:
                        unlockSkill("qi_shield");
                        unlockSkill("stone_skin");
                        break;
                    case CORE_FORMATION:
                        unlockSkill("flash_step");
                        unlockSkill("qi_lance");
                        break;
                    case NASCENT_SOUL:
                        unlockSkill("soul_fire");
                        break;
                    case SPIRIT_TRANSFORMATION:
                        unlockSkill("spirit_shield");
                        break;
                    case DIVINE_TRANSCENDENCE:
                        unlockSkill("divine_smite");
                        break;
                    case CELESTIAL:
                        unlockSkill("celestial_body");
                        break;
                    case IMMORTAL:
                        unlockSkill("void_step");
                        break;
                    case TRANSCENDENT:
                        unlockSkill("reality_bend");
                        break;
                }
            }
        }
    }

    /**
     * 获取新解锁的技能列表（用于显示通知）
     */
    public List<String> getNewlyUnlockedSkills(Realm previousRealm, Realm newRealm) {
        List<String> newlyUnlocked = new ArrayList<>();

        for (Realm r : Realm.values()) {
            if (r.getTier() > previousRealm.getTier() && r.getTier() <= newRealm.getTier()) {
                switch (r) {
                    case QI_CONDENSATION:
                        newlyUnlocked.add("Qi Blast");
                        break;
                    case FOUNDATION_BUILDING:
                        newlyUnlocked.addAll(List.of("Qi Shield", "Stone Skin"));
                        break;
                    case CORE_FORMATION:
                        newlyUnlocked.addAll(List.of("Flash Step", "Qi Lance"));
                        break;
                    case NASCENT_SOUL:
                        newlyUnlocked.add("Soul Fire");
                        break;
                    case SPIRIT_TRANSFORMATION:
                        newlyUnlocked.add("Spirit Shield");
                        break;
                    case DIVINE_TRANSCENDENCE:
                        newlyUnlocked.add("Divine Smite");
                        break;
                    case CELESTIAL:
                        newlyUnlocked.add("Celestial Body");
                        break;
                    case IMMORTAL:
                        newlyUnlocked.add("Void Step");
                        break;
                    case TRANSCENDENT:
                        newlyUnlocked.add("Reality Bend");
                        break;
                }
            }
        }

        return newlyUnlocked;
    }
}
