/*
 * Handles the player-only /skill command by dispatching on the lowercased first argument, either
 * to display helpers or to binding handlers. The display helpers read a cultivator record from
 * CultivatorManager and skill definitions from SkillManager. The binding handlers change the
 * cultivator's map from slot name (left, right, double) to skill id. Binding needs a registered
 * skill that the cultivator has unlocked. Unbinding by skill id resets that slot to a fixed
 * default skill, while unbinding by slot name sets it to null. Tab completion offers subcommands,
 * slot names or skill ids by argument position, and only unlocked ids for the bind skill argument.
 */
package dev.daopath.command;

import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Implements both interfaces so one instance serves execution and completion; no per-player data
 * is cached here, and each handler looks up the cultivator again on every call.
 */
public class SkillCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of per-player CultivatorData; handlers treat a null result from getCultivator as "not
     * a cultivator yet", and every method that touches it checks for null first.
     */
    private final CultivatorManager cultivatorManager;
    /**
     * Registry of skill definitions; getSkill results are null-checked by the handlers and
     * reported as "Unknown skill" when absent.
     */
    private final SkillManager skillManager;

    public SkillCommand(CultivatorManager cultivatorManager, SkillManager skillManager) {
        this.cultivatorManager = cultivatorManager;
        this.skillManager = skillManager;
    }

    /**
     * Always returns true, even after a usage error, so Bukkit never prints the command's
     * registered usage text; all feedback comes from the messages sent here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused before anything else, because every subcommand sends
        // Adventure components to a Player or looks up that player's cultivator data.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        // A bare /skill with no arguments does the same as /skill list.
        if (args.length == 0) {
            showSkillList(player);
            return true;
        }

        // Only the subcommand is lowercased, so "/skill BIND" reaches the bind case; the arguments
        // after it are passed on unchanged.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "list":
                showSkillList(player);
                break;
            case "all":
                showAllSkills(player);
                break;
            case "bindings":
                showSkillBindings(player);
                break;
            case "bind":
                // bind needs both a slot and a skill id, so "/skill bind right" (args length 2)
                // stops here with the usage text.
                if (args.length < 3) {
                    player.sendMessage(Component.text("Usage: /skill bind <slot> <skill_id>").color(NamedTextColor.RED));
                    player.sendMessage(Component.text("Slots: left, right, double").color(NamedTextColor.GRAY));
                    return true;
                }
                handleSkillBind(player, args[1], args[2]);
                break;
            case "use":
                if (args.length < 2) {
                    player.sendMessage(Component.text("Usage: /skill use <skill_id>").color(NamedTextColor.RED));
                    return true;
                }
                // The raw id goes straight to SkillManager; this class makes no lookup or unlock
                // check before the call.
                skillManager.useSkill(player, args[1]);
                break;
            case "info":
                if (args.length < 2) {
                    player.sendMessage(Component.text("Usage: /skill info <skill_id>").color(NamedTextColor.RED));
                    return true;
                }
                showSkillInfo(player, args[1]);
                break;
            case "unbind":
                if (args.length < 2) {
                    player.sendMessage(Component.text("Usage: /skill unbind <skill_id> or /skill unbind <slot>").color(NamedTextColor.RED));
                    player.sendMessage(Component.text("Slots: left, right, double").color(NamedTextColor.GRAY));
                    return true;
                }
                // A slot name takes priority over a skill id. The slot path clears the slot to
                // null, while the id path searches for the slot holding that skill and resets it
                // to a default skill.
                String target = args[1];
                // Check if it's a slot name or skill ID
                if (target.equalsIgnoreCase("left") || target.equalsIgnoreCase("right") || target.equalsIgnoreCase("double")) {
                    handleUnbindSlot(player, target);
                } else {
                    handleSkillUnbind(player, target);
                }
                break;
            default:
                // Any unrecognised first argument lands here; the command still returns true
                // below.
                player.sendMessage(Component.text("Unknown subcommand. Use /skill, /skill list, /skill all, /skill bind, /skill bindings, /skill unbind, or /skill use <id>")
                        .color(NamedTextColor.RED));
                break;
        }

        return true;
    }

    /**
     * Lists the skills SkillManager reports as available for this cultivator, with a green or gray
     * entry depending on whether the cultivator has unlocked each one.
     */
    private void showSkillList(Player player) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return;
        }

        // The collection can hold skills that are still locked, since each entry is checked again
        // with hasSkill in the loop below to choose its style.
        Collection<Skill> available = skillManager.getAvailableSkills(cultivator);

        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        player.sendMessage(Component.text("  Available Skills")
                .color(NamedTextColor.AQUA));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));

        if (available.isEmpty()) {
            player.sendMessage(Component.text("No skills available yet.")
                    .color(NamedTextColor.GRAY));
        } else {
            // Show available skills with unlock status
            for (Skill skill : available) {
                boolean unlocked = cultivator.hasSkill(skill.getId());
                showSkillEntry(player, skill, unlocked);
            }
        }

        // An empty plain String is sent as a blank spacer line between the list and the usage
        // hints.
        player.sendMessage("");
        player.sendMessage(Component.text("Use /skill use <id> to activate a skill")
                .color(NamedTextColor.YELLOW));
        player.sendMessage(Component.text("Use /skill bindings to manage skill slots")
                .color(NamedTextColor.GRAY));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
    }

    /**
     * Shows the three slots in a fixed order, printing a row only for slots that currently hold a
     * skill id, and a hint line when none do.
     */
    private void showSkillBindings(Player player) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return;
        }

        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        player.sendMessage(Component.text("  Your Skill Bindings")
                .color(NamedTextColor.AQUA));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));

        // Get bindings from CultivatorData
        Map<String, String> bindings = cultivator.getAllSkillBindings();

        // The fixed order keeps the display independent of the map's iteration order; any keys in
        // the map outside these three names are never shown.
        String[] slotOrder = {"right", "left", "double"};
        boolean hasAnyBinding = false;

        for (String slot : slotOrder) {
            // A null here, whether the slot has no entry or was cleared to null by
            // handleUnbindSlot, means the slot is skipped entirely rather than listed as empty.
            String skillId = bindings.get(slot);
            // The same slot-to-label mapping appears in three other methods; the default branch
            // echoes the raw slot name, but it cannot fire here because slotOrder is fixed.
            String slotDisplay = switch (slot.toLowerCase()) {
                case "right" -> "Right Click";
                case "left" -> "Left Click";
                case "double" -> "Double Sneak";
                default -> slot;
            };

            if (skillId != null) {
                // Set even when the id is not registered, so a slot holding an unknown id still
                // counts as a binding and suppresses the "No skills bound" line.
                hasAnyBinding = true;
                Skill skill = skillManager.getSkill(skillId);
                if (skill != null) {
                    player.sendMessage(Component.text(slotDisplay + ": ")
                            .color(NamedTextColor.GRAY)
                            .append(Component.text(skill.getName()).color(NamedTextColor.GREEN)));
                } else {
                    // An id that the registry no longer knows is printed raw in red instead of a
                    // skill name.
                    player.sendMessage(Component.text(slotDisplay + ": ")
                            .color(NamedTextColor.GRAY)
                            .append(Component.text(skillId).color(NamedTextColor.RED)));
                }
            }
        }

        if (!hasAnyBinding) {
            player.sendMessage(Component.text("No skills bound. Use /skill bind to bind a skill.")
                    .color(NamedTextColor.GRAY));
        }

        player.sendMessage("");
        player.sendMessage(Component.text("Use /skill bind <slot> <skill> to change")
                .color(NamedTextColor.YELLOW));
        player.sendMessage(Component.text("Example: /skill bind right qi_lance")
                .color(NamedTextColor.GRAY));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
    }

    /**
     * Checks run in this order: the cultivator exists, the slot is valid, the skill is registered,
     * the skill is unlocked. The binding is written only after all four pass.
     */
    private void handleSkillBind(Player player, String slot, String skillId) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return;
        }

        // Validate slot
        if (!cultivator.isValidSlot(slot)) {
            player.sendMessage(Component.text("Invalid slot! Use: left, right, or double")
                    .color(NamedTextColor.RED));
            return;
        }

        // Get skill
        Skill skill = skillManager.getSkill(skillId);
        if (skill == null) {
            player.sendMessage(Component.text("Unknown skill: " + skillId)
                    .color(NamedTextColor.RED));
            player.sendMessage(Component.text("Use /skill all to see available skills")
                    .color(NamedTextColor.GRAY));
            return;
        }

        // Check if cultivator has this skill
        if (!cultivator.hasSkill(skillId)) {
            player.sendMessage(Component.text("You don't have this skill unlocked!")
                    .color(NamedTextColor.RED));
            // The hint names only the required realm, although the list view also shows the
            // required level.
            player.sendMessage(Component.text("Reach " + skill.getRequiredRealm().getDisplayName() + " to unlock")
                    .color(NamedTextColor.GRAY));
            return;
        }

        // Bind the skill
        cultivator.setSkillBinding(slot, skillId);

        // The slot string is passed to setSkillBinding as typed; this switch lowercases its own
        // copy, so if isValidSlot accepts "RIGHT" the message still reads "Right Click".
        String slotDisplay = switch (slot.toLowerCase()) {
            case "right" -> "Right Click";
            case "left" -> "Left Click";
            case "double" -> "Double Sneak";
            default -> slot;
        };

        player.sendMessage(Component.text("Bound " + skill.getName() + " to " + slotDisplay)
                .color(NamedTextColor.GREEN));
        player.sendMessage(Component.text("Use /skill bindings to view all bindings")
                .color(NamedTextColor.GRAY));
    }

    /**
     * Finds the slot holding the given skill by reverse lookup over the bindings. The skill must
     * be registered even just to unbind it, and the slot ends up on a default skill rather than
     * empty.
     */
    private void handleSkillUnbind(Player player, String skillId) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return;
        }

        // Get skill
        Skill skill = skillManager.getSkill(skillId);
        if (skill == null) {
            player.sendMessage(Component.text("Unknown skill: " + skillId)
                    .color(NamedTextColor.RED));
            return;
        }

        // Find which slot has this skill
        String foundSlot = null;
        // The scan compares ids case-insensitively and stops at the first match, so if one skill
        // sits in two slots, only one is reset per call, chosen by the map's iteration order.
        Map<String, String> bindings = cultivator.getAllSkillBindings();
        for (Map.Entry<String, String> entry : bindings.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(skillId)) {
                foundSlot = entry.getKey();
                break;
            }
        }

        if (foundSlot == null) {
            player.sendMessage(Component.text("This skill is not bound to any slot!")
                    .color(NamedTextColor.YELLOW));
            return;
        }

        // Set to default skill for the slot
        String defaultSkill = switch (foundSlot.toLowerCase()) {
            case "right" -> "qi_blast";
            case "left" -> "qi_shield";
            case "double" -> "flash_step";
            default -> "qi_blast";
        };

        cultivator.setSkillBinding(foundSlot, defaultSkill);

        // Label for the slot key found in the map, with the raw key echoed for names outside the
        // three known slots.
        String slotDisplay = switch (foundSlot.toLowerCase()) {
            case "right" -> "Right Click";
            case "left" -> "Left Click";
            case "double" -> "Double Sneak";
            default -> foundSlot;
        };

        player.sendMessage(Component.text("Unbound " + skill.getName() + " from " + slotDisplay)
                .color(NamedTextColor.YELLOW));
        // The default's display name is fetched from the registry by its hard-coded id.
        player.sendMessage(Component.text("Slot reset to default: " + skillManager.getSkill(defaultSkill).getName())
                .color(NamedTextColor.GRAY));
    }

    /**
     * Clears one slot by name, setting it to null rather than to a default, so the slot triggers
     * nothing afterwards.
     */
    private void handleUnbindSlot(Player player, String slot) {
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return;
        }

        // Validate slot
        if (!cultivator.isValidSlot(slot)) {
            player.sendMessage(Component.text("Invalid slot! Use: left, right, or double")
                    .color(NamedTextColor.RED));
            return;
        }

        // Get current binding
        String currentSkillId = cultivator.getSkillBinding(slot);

        // Clear binding
        cultivator.setSkillBinding(slot, null);

        String slotDisplay = switch (slot.toLowerCase()) {
            case "right" -> "Right Click";
            case "left" -> "Left Click";
            case "double" -> "Double Sneak";
            default -> slot;
        };

        player.sendMessage(Component.text("Unbound " + slotDisplay + " slot")
                .color(NamedTextColor.YELLOW));
        // The "Removed" line appears only when the slot held an id that still resolves to a
        // registered skill; the other two lines are sent even if the slot was already empty.
        if (currentSkillId != null) {
            Skill currentSkill = skillManager.getSkill(currentSkillId);
            if (currentSkill != null) {
                player.sendMessage(Component.text("Removed: " + currentSkill.getName())
                        .color(NamedTextColor.GRAY));
            }
        }
        player.sendMessage(Component.text("This slot will no longer trigger any skill")
                .color(NamedTextColor.GRAY));
    }

    /**
     * Needs no cultivator record, so it works for any player; it prints every registered skill
     * with its cost, cooldown and required realm, with no unlock status.
     */
    private void showAllSkills(Player player) {
        Collection<Skill> allSkills = skillManager.getAllSkills();

        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        player.sendMessage(Component.text("  All Skills in DaoPath")
                .color(NamedTextColor.AQUA));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));

        for (Skill skill : allSkills) {
            showAllSkillEntry(player, skill);
        }

        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
    }

    private void showAllSkillEntry(Player player, Skill skill) {
        // The realm's display name is the last column of the entry line.
        String realmName = skill.getRequiredRealm().getDisplayName();

        // The (int) cast drops any fractional part of the qi cost, so a cost of 12.9 would show as
        // 12; the same cast is used in the other two views.
        Component entry = Component.text()
                .append(Component.text("• ").color(NamedTextColor.AQUA))
                .append(Component.text(skill.getName()).color(NamedTextColor.WHITE))
                .append(Component.text(" | Qi: ").color(NamedTextColor.GRAY))
                .append(Component.text(String.valueOf((int) skill.getQiCost())).color(NamedTextColor.AQUA))
                .append(Component.text(" | CD: ").color(NamedTextColor.GRAY))
                .append(Component.text(skill.getCooldownSeconds() + "s").color(NamedTextColor.YELLOW))
                .append(Component.text(" | ").color(NamedTextColor.GRAY))
                .append(Component.text(realmName).color(NamedTextColor.LIGHT_PURPLE))
                .build();

        player.sendMessage(entry);

        // The description goes on its own indented dark-gray line, and an empty String follows to
        // separate entries.
        Component desc = Component.text()
                .append(Component.text("  " + skill.getDescription()))
                .color(NamedTextColor.DARK_GRAY)
                .build();

        player.sendMessage(desc);
        player.sendMessage("");
    }

    /**
     * Bullet and name are green for an unlocked skill and gray otherwise; cost and cooldown keep
     * fixed colors in both cases.
     */
    private void showSkillEntry(Player player, Skill skill, boolean unlocked) {
        NamedTextColor nameColor = unlocked ? NamedTextColor.GREEN : NamedTextColor.GRAY;

        Component entry = Component.text()
                .append(Component.text("• ").color(nameColor))
                .append(Component.text(skill.getName()).color(nameColor))
                .append(Component.text(" | Qi: ").color(NamedTextColor.GRAY))
                .append(Component.text(String.valueOf((int) skill.getQiCost())).color(NamedTextColor.AQUA))
                .append(Component.text(" | CD: ").color(NamedTextColor.GRAY))
                .append(Component.text(skill.getCooldownSeconds() + "s").color(NamedTextColor.YELLOW))
                .build();

        player.sendMessage(entry);

        Component desc = Component.text()
                .append(Component.text("  " + skill.getDescription()))
                .color(NamedTextColor.GRAY)
                .build();

        player.sendMessage(desc);

        // Only locked skills get a requirement line giving both realm and level, shaped like
        // "[Requires: <realm> Lv.3]".
        if (!unlocked) {
            Component req = Component.text()
                    .append(Component.text("  [Requires: ").color(NamedTextColor.YELLOW))
                    .append(Component.text(skill.getRequiredRealm().getDisplayName()).color(NamedTextColor.AQUA))
                    .append(Component.text(" Lv." + skill.getRequiredLevel() + "]").color(NamedTextColor.YELLOW))
                    .build();

            player.sendMessage(req);
        }

        // The spacer here is a component holding a newline, while showAllSkillEntry sends an empty
        // String for the same purpose.
        player.sendMessage(Component.text("\n"));
    }

    /**
     * Looks up the skill before the cultivator, so an unknown id is reported even to
     * non-cultivators. Unlike the other handlers, a missing cultivator is not refused and simply
     * shows as LOCKED.
     */
    private void showSkillInfo(Player player, String skillId) {
        Skill skill = skillManager.getSkill(skillId);

        if (skill == null) {
            player.sendMessage(Component.text("Unknown skill: " + skillId)
                    .color(NamedTextColor.RED));
            return;
        }

        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        // The short-circuit keeps hasSkill from being called on a null cultivator.
        boolean unlocked = cultivator != null && cultivator.hasSkill(skillId);

        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        // The title is green for an unlocked skill and aqua for a locked one, matching the Status
        // line below.
        player.sendMessage(Component.text("  " + skill.getName())
                .color(unlocked ? NamedTextColor.GREEN : NamedTextColor.AQUA));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        player.sendMessage(Component.text(skill.getDescription())
                .color(NamedTextColor.WHITE));
        player.sendMessage(Component.text("Qi Cost: ").color(NamedTextColor.GRAY)
                .append(Component.text(String.valueOf((int) skill.getQiCost())).color(NamedTextColor.AQUA)));
        player.sendMessage(Component.text("Cooldown: ").color(NamedTextColor.GRAY)
                .append(Component.text(skill.getCooldownSeconds() + " seconds").color(NamedTextColor.YELLOW)));
        player.sendMessage(Component.text("Required Realm: ").color(NamedTextColor.GRAY)
                .append(Component.text(skill.getRequiredRealm().getDisplayName()).color(NamedTextColor.AQUA)));
        player.sendMessage(Component.text("Required Level: ").color(NamedTextColor.GRAY)
                .append(Component.text(String.valueOf(skill.getRequiredLevel())).color(NamedTextColor.GREEN)));
        player.sendMessage(Component.text("Status: ").color(NamedTextColor.GRAY)
                .append(Component.text(unlocked ? "UNLOCKED" : "LOCKED")
                        .color(unlocked ? NamedTextColor.GREEN : NamedTextColor.RED)));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
    }

    /**
     * Returns candidates for the current argument position only; they are not narrowed here by
     * what the player has partly typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // An empty list rather than null, since a null return lets Bukkit fall back to suggesting
        // online player names.
        if (!(sender instanceof Player)) {
            return completions;
        }

        // The first position offers all seven subcommands handled by onCommand.
        if (args.length == 1) {
            completions.add("list");
            completions.add("all");
            completions.add("use");
            completions.add("info");
            completions.add("bind");
            completions.add("bindings");
            completions.add("unbind");
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // use, info and unbind all suggest every registered id, locked ones included; unbind
            // does not suggest the slot names it also accepts.
            if (subCommand.equals("use") || subCommand.equals("info") || subCommand.equals("unbind")) {
                for (Skill skill : skillManager.getAllSkills()) {
                    completions.add(skill.getId());
                }
            } else if (subCommand.equals("bind")) {
                // For bind, first arg after bind is slot
                completions.add("left");
                completions.add("right");
                completions.add("double");
            }
        } else if (args.length == 3) {
            String subCommand = args[0].toLowerCase();
            if (subCommand.equals("bind")) {
                // For bind, second arg after slot is skill id
                Player player = (Player) sender;
                CultivatorData cultivator = cultivatorManager.getCultivator(player);
                // Only unlocked ids are suggested for bind, matching the unlock check in
                // handleSkillBind; the slot typed in args[1] has no effect on the list, and
                // non-cultivators get nothing.
                if (cultivator != null) {
                    for (Skill skill : skillManager.getAllSkills()) {
                        if (cultivator.hasSkill(skill.getId())) {
                            completions.add(skill.getId());
                        }
                    }
                }
            }
        }

        // Any other argument count, or an unmatched subcommand, yields the empty list.
        return completions;
    }
}
