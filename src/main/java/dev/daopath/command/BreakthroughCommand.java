/*
 * Runs /breakthrough for players who already have a cultivator record. With no argument it tries
 * to advance one realm; with info it names the next realm and lists every condition. An attempt is
 * refused while a tribulation is already running for the player, at the top realm, or while a
 * condition is unmet. Otherwise both outcomes go to the tribulation manager as callbacks. The
 * success callback checks the conditions again, lets listeners cancel BreakthroughEvent, then
 * advances the realm, reports and binds new skills, and saves; the failure callback clears the
 * threshold progress and saves.
 */
package dev.daopath.command;

import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.potion.PotionEffectManager;
import dev.daopath.system.realm.BreakthroughEvent;
import dev.daopath.system.realm.Realm;
import dev.daopath.system.tribulation.TribulationManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /breakthrough: checks the three conditions of CultivatorData.canBreakthrough, lets the
 * tribulation manager decide whether lightning comes first, then fires BreakthroughEvent and
 * advances the realm. Every path returns true.
 */
public class BreakthroughCommand implements CommandExecutor, TabCompleter {

    /**
     * Both managers are shared with the rest of the plugin; the tribulation manager is asked by
     * player UUID whether a tribulation is running, which blocks a second attempt.
     */
    private final CultivatorManager cultivatorManager;
    private final TribulationManager tribulationManager;

    public BreakthroughCommand(CultivatorManager cultivatorManager, TribulationManager tribulationManager) {
        this.cultivatorManager = cultivatorManager;
        this.tribulationManager = tribulationManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            player.sendMessage(Component.text("You are not a cultivator yet! Use /cultivate to begin.")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Any first argument other than info, in any letter case, gets the usage line; extra words
        // after info are ignored.
        if (args.length == 0) {
            attemptBreakthrough(player, cultivator);
        } else if (args[0].equalsIgnoreCase("info")) {
            showInfo(player, cultivator);
        } else {
            player.sendMessage(Component.text("Usage: /breakthrough [info]").color(NamedTextColor.RED));
        }
        return true;
    }

    private void showInfo(Player player, CultivatorData cultivator) {
        Realm nextRealm = cultivator.getRealm().getNextRealm();
        if (nextRealm == null) {
            player.sendMessage(Component.text("You have reached the highest realm: " + cultivator.getRealm().getDisplayName())
                    .color(NamedTextColor.GOLD));
            return;
        }

        player.sendMessage(Component.text("Next realm: ").color(NamedTextColor.GRAY)
                .append(Component.text(nextRealm.getDisplayName()).color(NamedTextColor.AQUA)));
        sendRequirements(player, cultivator, false);
    }

    /**
     * The tribulation check comes first, so repeating the command while the lightning runs gives
     * only that message and starts nothing.
     */
    private void attemptBreakthrough(Player player, CultivatorData cultivator) {
        if (tribulationManager.isInTribulation(player.getUniqueId())) {
            player.sendMessage(Component.text("You are already facing a tribulation!").color(NamedTextColor.RED));
            return;
        }

        // Both realms are captured now and passed into the callbacks, so a later success reports
        // and unlocks skills for the step that was actually started.
        Realm fromRealm = cultivator.getRealm();
        Realm toRealm = fromRealm.getNextRealm();
        if (toRealm == null) {
            player.sendMessage(Component.text("You have reached the highest realm: " + fromRealm.getDisplayName())
                    .color(NamedTextColor.GOLD));
            return;
        }

        if (!cultivator.canBreakthrough()) {
            player.sendMessage(Component.text("You cannot break through to " + toRealm.getDisplayName() + " yet:")
                    .color(NamedTextColor.RED));
            // Only the unmet conditions are listed here; /breakthrough info lists all three.
            sendRequirements(player, cultivator, true);
            return;
        }

        // Below the trigger tier onSuccess runs at once; at or above it, after the lightning.
        tribulationManager.triggerTribulation(player, toRealm,
                () -> completeBreakthrough(player, cultivator, fromRealm, toRealm),
                () -> {
                    // The tribulation has already told the player they failed.
                    cultivator.resetQiThresholdProgress();
                    // Saving here keeps the cleared progress in the player's file.
                    cultivatorManager.save(player);
                });
    }

    /**
     * As a callback it may run long after the command returned, so nothing seen when the command
     * was typed is taken for granted here.
     */
    private void completeBreakthrough(Player player, CultivatorData cultivator, Realm fromRealm, Realm toRealm) {
        // Qi may have been spent while the tribulation ran.
        if (!cultivator.canBreakthrough()) {
            player.sendMessage(Component.text("Your foundation wavered: the breakthrough requirements are no longer met.")
                    .color(NamedTextColor.RED));
            return;
        }

        // Listeners see both realms and may cancel; a cancelled event returns before anything in
        // the record is changed.
        BreakthroughEvent event = new BreakthroughEvent(player, fromRealm, toRealm);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.sendMessage(Component.text("Your breakthrough was interrupted.").color(NamedTextColor.RED));
            return;
        }

        cultivator.breakthrough();
        player.sendMessage(Component.text("Breakthrough! You have reached ").color(NamedTextColor.GOLD)
                .append(Component.text(toRealm.getDisplayName()).color(NamedTextColor.AQUA))
                .append(Component.text("!").color(NamedTextColor.GOLD)));

        // Uses the captured realms, so it lists the skills gained between the old and the new
        // realm, e.g. Qi Blast going from Mortal to Qi Condensation.
        List<String> unlocked = cultivator.getNewlyUnlockedSkills(fromRealm, toRealm);
        if (!unlocked.isEmpty()) {
            player.sendMessage(Component.text("New skills unlocked: ").color(NamedTextColor.GRAY)
                    .append(Component.text(String.join(", ", unlocked)).color(NamedTextColor.GREEN)));
        }

        cultivator.autoBindSkillsForRealm(toRealm);
        PotionEffectManager.getInstance().onBreakthrough(player);
        // Save comes last so every change above is in the saved record.
        cultivatorManager.save(player);
    }

    /**
     * The three conditions of canBreakthrough with their current values: all of them, or only
     * the unmet ones.
     */
    private void sendRequirements(Player player, CultivatorData cultivator, boolean onlyUnmet) {
        // These checks are recomputed here from the record, so they must stay in step with
        // canBreakthrough. The Qi target is 90% of max, truncated for display: a max of 200 needs
        // 180, shown as 50/180 when 50 Qi is held.
        double qiNeeded = cultivator.getMaxQi() * 0.9;
        sendRequirement(player, "Level: " + cultivator.getLevel() + "/10",
                cultivator.getLevel() >= 10, onlyUnmet);
        sendRequirement(player, "Qi: " + (int) cultivator.getQi() + "/" + (int) qiNeeded + " (90% of max)",
                cultivator.getQi() >= qiNeeded, onlyUnmet);
        sendRequirement(player, "Breakthrough progress: " + (int) cultivator.getQiThresholdProgress() + "/"
                + cultivator.getQiThreshold(), cultivator.getQiThresholdProgress() >= cultivator.getQiThreshold(), onlyUnmet);
    }

    private void sendRequirement(Player player, String text, boolean met, boolean onlyUnmet) {
        // Met conditions appear, with a green check, only when the full list is wanted; unmet ones
        // always appear, with a red cross.
        if (met && onlyUnmet) return;
        player.sendMessage(Component.text((met ? "\u2714 " : "\u2718 ") + text)
                .color(met ? NamedTextColor.GREEN : NamedTextColor.RED));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The console, and any second or later argument, get an empty list.
        if (sender instanceof Player && args.length == 1) {
            completions.add("info");
        }
        return completions;
    }
}
