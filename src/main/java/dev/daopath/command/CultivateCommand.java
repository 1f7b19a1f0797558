/*
 * Handles /cultivate, which both starts a player's cultivation and shows it. A player with no
 * loaded record gets one through the manager's load; a player who has one sees the status block.
 * The status block is static, so the admin command can print the same view of any player to any
 * sender.
 */
package dev.daopath.command;

import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.qi.QiBar;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /cultivate: a player without a record begins cultivating, and one with a record sees
 * their status. Every path returns true, so errors are reported through messages.
 */
public class CultivateCommand implements CommandExecutor, TabCompleter {

    private final CultivatorManager cultivatorManager;

    public CultivateCommand(CultivatorManager cultivatorManager) {
        this.cultivatorManager = cultivatorManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        // Arguments are checked before the record lookup, so a typo never starts cultivation; no
        // argument and info behave the same.
        if (args.length > 0 && !args[0].equalsIgnoreCase("info")) {
            player.sendMessage(Component.text("Usage: /cultivate [info]").color(NamedTextColor.RED));
            return true;
        }

        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            // Loads the saved file, or starts a fresh Mortal when there is none.
            cultivatorManager.load(player);
            // The record is fetched again after load, which relies on load leaving it registered
            // in the manager; a new player is shown as a Mortal.
            player.sendMessage(Component.text("Your cultivation journey begins! You are a "
                    + cultivatorManager.getCultivator(player).getRealm().getDisplayName() + ". Use /cultivate to see your status.")
                    .color(NamedTextColor.GREEN));
            return true;
        }

        showStatus(player, "  Cultivation Status", cultivator);
        return true;
    }

    /**
     * Realm, level, Qi, experience and breakthrough progress, framed by gold rules. Also used by
     * /daopath info.
     */
    public static void showStatus(CommandSender receiver, String title, CultivatorData cultivator) {
        // Each part is its own message, so the receiver sees the gold rule, the title and the rule
        // again as three separate lines above the details.
        receiver.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
        receiver.sendMessage(Component.text(title).color(NamedTextColor.AQUA));
        receiver.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));

        // Realm, level and Qi come from QiBar as one line, e.g. Realm: Mortal | Level: 1 | Qi:
        // 50/110 (45.5%) for a fresh player.
        receiver.sendMessage(QiBar.buildDetailedInfo(cultivator));
        receiver.sendMessage(Component.text("Experience: ").color(NamedTextColor.GRAY)
                .append(Component.text(cultivator.getExperience() + "/" + cultivator.getExperienceForNextLevel())
                        .color(NamedTextColor.GREEN)));
        // Progress is truncated to a whole number while the percentage keeps one decimal, so 999.9
        // shows as 999, and a fresh record shows 0/1000 (0.0%).
        receiver.sendMessage(Component.text("Breakthrough: ").color(NamedTextColor.GRAY)
                .append(Component.text((int) cultivator.getQiThresholdProgress() + "/" + cultivator.getQiThreshold())
                        .color(NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(" (" + String.format("%.1f", cultivator.getQiThresholdPercentage()) + "%)")
                        .color(NamedTextColor.GRAY)));

        // Shown only when all three conditions already hold, pointing the player to the command
        // that acts on them.
        if (cultivator.canBreakthrough()) {
            receiver.sendMessage(Component.text("You are ready to break through! Use /breakthrough")
                    .color(NamedTextColor.GOLD));
        }

        receiver.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                .color(NamedTextColor.GOLD));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only players get the info suggestion, and only for the first argument.
        if (sender instanceof Player && args.length == 1) {
            completions.add("info");
        }
        return completions;
    }
}
