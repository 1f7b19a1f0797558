/*
 * Keeps a registry of Skill objects keyed by lower-cased id, filled with the built-in skills at
 * construction, and runs a player's skill use through a fixed chain of checks. useSkill looks up
 * the player's CultivatorData, then the skill, then the unlock flag, then Skill.canUse. Qi is
 * charged and the cooldown started only when execute returns true. getAvailableSkills filters by
 * realm tier and level alone, and showSkillList uses it to print each eligible skill. The
 * constructor stores itself in a static field, so getInstance returns null until a SkillManager
 * exists and returns the most recent one afterwards.
 */
package dev.daopath.system.skill;

import dev.daopath.DaoPath;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.skill.skills.CelestialBody;
import dev.daopath.system.skill.skills.DivineSmite;
import dev.daopath.system.skill.skills.FlashStep;
import dev.daopath.system.skill.skills.QiBlast;
import dev.daopath.system.skill.skills.QiLance;
import dev.daopath.system.skill.skills.QiShield;
import dev.daopath.system.skill.skills.RealityBend;
import dev.daopath.system.skill.skills.SoulFire;
import dev.daopath.system.skill.skills.SpiritShield;
import dev.daopath.system.skill.skills.StoneSkin;
import dev.daopath.system.skill.skills.VoidStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;

/**
 * Skill Manager manages all cultivator skills
 */
public class SkillManager {

    private final DaoPath plugin;
    private final CultivatorManager cultivatorManager;
    private final Map<String, Skill> skills;
    /**
     * Skills reach the plugin through getInstance().getPlugin(), as CelestialBody does when
     * scheduling its tasks, so a SkillManager must be built before any such skill runs.
     */
    private static SkillManager instance;

    public SkillManager(DaoPath plugin, CultivatorManager cultivatorManager) {
        this.plugin = plugin;
        this.cultivatorManager = cultivatorManager;
        this.skills = new HashMap<>();
        instance = this;
        registerDefaultSkills();
    }

    /**
     * Register all default skills
     */
    private void registerDefaultSkills() {
        registerSkill(new QiBlast());
        registerSkill(new QiShield());
        registerSkill(new FlashStep());
        registerSkill(new StoneSkin());
        registerSkill(new QiLance());
        registerSkill(new SoulFire());
        registerSkill(new SpiritShield());
        registerSkill(new DivineSmite());
        registerSkill(new CelestialBody());
        registerSkill(new VoidStep());
        registerSkill(new RealityBend());
    }

    /**
     * Register a skill
     * @param skill Skill to register
     */
    public void registerSkill(Skill skill) {
        // Keys by getId(), which Skill already lower-cases, so a second skill with the same id
        // replaces the first, although both registrations are logged.
        skills.put(skill.getId(), skill);
        plugin.getLogger().info("Registered skill: " + skill.getName());
    }

    /**
     * Get a skill by ID
     * @param skillId Skill ID
     * @return Skill or null if not found
     */
    public Skill getSkill(String skillId) {
        // Lower-casing the lookup matches the lower-cased keys, so "Flash_Step" and "flash_step"
        // find the same skill. A null id throws NullPointerException here.
        return skills.get(skillId.toLowerCase());
    }

    /**
     * Get all registered skills
     * @return Collection of all skills
     */
    public Collection<Skill> getAllSkills() {
        // Returns the map's live values view, so callers see later registrations rather than a
        // snapshot.
        return skills.values();
    }

    /**
     * Get all skills available to a cultivator
     * @param cultivator Cultivator data
     * @return List of available skills
     */
    public Collection<Skill> getAvailableSkills(CultivatorData cultivator) {
        if (cultivator == null) return Collections.emptyList();

        List<Skill> available = new ArrayList<>();
        for (Skill skill : skills.values()) {
            // Only realm tier and level are compared. Qi, cooldown and unlock state are ignored,
            // so this includes skills that are still locked or cannot be used right now.
            if (cultivator.getRealm().getTier() >= skill.getRequiredRealm().getTier() &&
                cultivator.getLevel() >= skill.getRequiredLevel()) {
                available.add(skill);
            }
        }
        return available;
    }

    /**
     * Use a skill
     * @param player Player using the skill
     * @param skillId Skill ID
     * @return true if skill was successfully used
     */
    public boolean useSkill(Player player, String skillId) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return false;
        }

        Skill skill = getSkill(skillId);
        if (skill == null) {
            player.sendMessage(Component.text("Unknown skill: " + skillId)
                    .color(NamedTextColor.RED));
            return false;
        }

        // Check if player has unlocked the skill
        if (!cultivator.hasSkill(skillId)) {
            player.sendMessage(Component.text("You have not unlocked this skill!")
                    .color(NamedTextColor.RED));
            return false;
        }

        // Check if can use
        if (!skill.canUse(player, cultivator)) {
            // canUse gives no reason for a failure, so the reason is worked out again here. A
            // running cooldown is reported first, then a Qi shortfall. A realm or level shortfall
            // sends no message at all.
            String cooldownMsg = skill.getCooldownMessage(player);
            if (cooldownMsg != null) {
                player.sendMessage(Component.text(cooldownMsg)
                        .color(NamedTextColor.YELLOW));
            } else if (!cultivator.hasEnoughQi(skill.getQiCost())) {
                player.sendMessage(Component.text("Not enough Qi!")
                        .color(NamedTextColor.YELLOW));
            }
            return false;
        }

        // Execute skill
        boolean success = skill.execute(player);

        // Qi and cooldown are charged only after execute returns true. A skill that fails, such as
        // a Flash Step with no safe spot, costs nothing.
        if (success) {
            // Consume Qi and apply cooldown
            skill.consumeQi(cultivator);
            skill.applyCooldown(player);
            player.sendMessage(Component.text("Used skill: " + skill.getName())
                    .color(NamedTextColor.GREEN));
        }

        return success;
    }

    /**
     * Unlock a skill for a player
     * @param cultivator Cultivator data
     * @param skillId Skill ID to unlock
     */
    public void unlockSkill(CultivatorData cultivator, String skillId) {
        Skill skill = getSkill(skillId);
        if (skill != null) {
            // Unknown ids are ignored without a message. A known id is passed to the cultivator
            // exactly as the caller wrote it.
            cultivator.unlockSkill(skillId);
            plugin.getLogger().info("Unlocked skill: " + skill.getName());
        }
    }

    /**
     * Show available skills to player
     * @param player Player
     */
    public void showSkillList(Player player) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet!")
                    .color(NamedTextColor.RED));
            return;
        }

        Collection<Skill> available = getAvailableSkills(cultivator);

        player.sendMessage(Component.text("=== Available Skills ===")
                .color(NamedTextColor.GOLD));

        for (Skill skill : available) {
            boolean unlocked = cultivator.hasSkill(skill.getId());
            // Every listed skill already meets the realm and level requirements. Green marks the
            // skills the cultivator has unlocked, and grey marks those still locked.
            NamedTextColor color = unlocked ? NamedTextColor.GREEN : NamedTextColor.GRAY;

            // For example, a skill costing 40.0 Qi with a 10000 ms cooldown prints "- Flash Step |
            // Qi: 40 | CD: 10s". The cost is cast to int and the cooldown is truncated to whole
            // seconds.
            Component skillInfo = Component.text()
                    .append(Component.text("- " + skill.getName()).color(color))
                    .append(Component.text(" | Qi: " + (int) skill.getQiCost()).color(NamedTextColor.AQUA))
                    .append(Component.text(" | CD: " + skill.getCooldownSeconds() + "s").color(NamedTextColor.YELLOW))
                    .appendNewline()
                    .append(Component.text("  " + skill.getDescription()).color(NamedTextColor.GRAY))
                    .build();

            player.sendMessage(skillInfo);
        }
    }

    /**
     * Get singleton instance
     * @return SkillManager instance
     */
    public static SkillManager getInstance() {
        return instance;
    }

    // Getters
    public DaoPath getPlugin() {
        return plugin;
    }

    public CultivatorManager getCultivatorManager() {
        return cultivatorManager;
    }
}
