/*
 * Handles /daopath, which lets a holder of daopath.admin reload the configuration and inspect or
 * change an online player's cultivation. The lowercased first argument picks a helper. Each
 * subcommand that changes a record checks its argument count, then finds the player by name and
 * their record, then parses numbers. It stops at the first failure after sending one red line, so
 * a record is changed only once every check has passed.
 */
package dev.daopath.command;

import dev.daopath.DaoPath;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Handles /daopath, the admin command. Needs daopath.admin, which the console has. A mistake is
 * reported in red and changes nothing; every path returns true.
 */
public class DaoPathAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Checked before the subcommand is read, so a sender without it learns nothing else, not even
     * the usage.
     */
    private static final String PERMISSION = "daopath.admin";
    /**
     * This order is the order of both the usage line and the first-argument tab completions.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "info", "setrealm", "setlevel", "addxp", "reset");

    private final CultivatorManager cultivatorManager;
    private final DaoPath plugin;

    public DaoPathAdminCommand(CultivatorManager cultivatorManager, DaoPath plugin) {
        this.cultivatorManager = cultivatorManager;
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage(Component.text("You don't have permission to use this command.").color(NamedTextColor.RED));
            return true;
        }

        // No argument becomes the empty string, which falls to the default case and prints the
        // usage.
        String subCommand = args.length > 0 ? args[0].toLowerCase() : "";
        switch (subCommand) {
            case "reload":
                // The managers hold this ConfigManager, so re-reading it reaches them all.
                plugin.reloadConfig();
                plugin.getConfigManager().loadConfig();
                sender.sendMessage(Component.text("DaoPath configuration reloaded.").color(NamedTextColor.GREEN));
                break;
            case "info":
                showInfo(sender, args);
                break;
            case "setrealm":
                setRealm(sender, args);
                break;
            case "setlevel":
                setLevel(sender, args);
                break;
            case "addxp":
                addExperience(sender, args);
                break;
            case "reset":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /daopath reset <player>").color(NamedTextColor.RED));
                    return true;
                }
                // findPlayer has already sent the error when the player is offline, so nothing
                // more is sent here.
                Player player = findPlayer(sender, args[1]);
                if (player != null) {
                    cultivatorManager.resetPlayer(player);
                    sender.sendMessage(Component.text("Reset the cultivation of " + player.getName() + ".")
                            .color(NamedTextColor.GREEN));
                }
                break;
            default:
                sendUsage(sender);
                break;
        }
        return true;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(Component.text("Usage: /daopath <" + String.join("|", SUBCOMMANDS) + ">").color(NamedTextColor.RED));
        sender.sendMessage(Component.text("  reload | info [player] | setrealm <player> <realm> [level] | "
                + "setlevel <player> <level> | addxp <player> <amount> | reset <player>").color(NamedTextColor.GRAY));
    }

    private void showInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            // Without a player name, only the number of records currently loaded is shown.
            sender.sendMessage(Component.text("Cultivators loaded: ").color(NamedTextColor.GRAY)
                    .append(Component.text(cultivatorManager.getOnlineCultivatorsCount()).color(NamedTextColor.AQUA)));
            return;
        }
        CultivatorData cultivator = findCultivator(sender, args[1]);
        if (cultivator != null) {
            // Reuses the /cultivate status block, titled with the name as typed.
            CultivateCommand.showStatus(sender, "  Cultivation of " + args[1], cultivator);
        }
    }

    private void setRealm(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /daopath setrealm <player> <realm> [level]").color(NamedTextColor.RED));
            return;
        }
        CultivatorData cultivator = findCultivator(sender, args[1]);
        if (cultivator == null) return;

        // Display names hold spaces ("Core Formation"), so the realm is every word after the
        // player, or every word but the last when that last one is the level.
        String realmName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // The level stays 1 when the words after the player name a realm by themselves.
        String levelText = "1";
        Realm realm = Realm.fromName(realmName);
        // Example: Tom Core Formation 3 first tries Core Formation 3, which fails, then tries Core
        // Formation with level text 3. NASCENT_SOUL x resolves the realm this way and then fails
        // on x as a number. With a single realm word there is no second try.
        if (realm == null && args.length > 3) {
            realm = Realm.fromName(String.join(" ", Arrays.copyOfRange(args, 2, args.length - 1)));
            levelText = args[args.length - 1];
        }
        if (realm == null) {
            // The message names the whole joined text, not the shorter second try.
            sender.sendMessage(Component.text("Unknown realm: " + realmName).color(NamedTextColor.RED));
            return;
        }
        Integer level = parseNumber(sender, levelText);
        if (level == null) return;

        cultivator.setRealmAndLevel(realm, level);
        // The level is read back from the record rather than echoed from the command.
        sender.sendMessage(Component.text("Set " + args[1] + " to " + realm.getDisplayName() + " level "
                + cultivator.getLevel() + ".").color(NamedTextColor.GREEN));
    }

    private void setLevel(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /daopath setlevel <player> <level>").color(NamedTextColor.RED));
            return;
        }
        CultivatorData cultivator = findCultivator(sender, args[1]);
        // parseNumber is skipped when there is no record, so one failure sends exactly one
        // message; a null level covers both cases.
        Integer level = cultivator == null ? null : parseNumber(sender, args[2]);
        if (level == null) return;

        cultivator.setLevel(level);
        sender.sendMessage(Component.text("Set " + args[1] + " to level " + cultivator.getLevel() + ".")
                .color(NamedTextColor.GREEN));
    }

    private void addExperience(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /daopath addxp <player> <amount>").color(NamedTextColor.RED));
            return;
        }
        CultivatorData cultivator = findCultivator(sender, args[1]);
        Integer amount = cultivator == null ? null : parseNumber(sender, args[2]);
        if (amount == null) return;

        // Goes through the manager rather than the record. findCultivator already found this
        // player online, so this lookup yields the same player. The reply reads level and
        // experience afterwards, so it shows any level-ups: 350 at level 3 ends at level 4 with
        // 50/400.
        cultivatorManager.addExperience(Bukkit.getPlayerExact(args[1]), amount);
        sender.sendMessage(Component.text("Gave " + args[1] + " " + amount + " experience: now level "
                + cultivator.getLevel() + " with " + cultivator.getExperience() + "/"
                + cultivator.getExperienceForNextLevel() + ".").color(NamedTextColor.GREEN));
    }

    private Player findPlayer(CommandSender sender, String name) {
        // A whole name is needed; a prefix of a name finds no one.
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            sender.sendMessage(Component.text("Player not online: " + name).color(NamedTextColor.RED));
        }
        return player;
    }

    private CultivatorData findCultivator(CommandSender sender, String name) {
        Player player = findPlayer(sender, name);
        if (player == null) return null;
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        if (cultivator == null) {
            sender.sendMessage(Component.text(name + " is not a cultivator yet.").color(NamedTextColor.RED));
        }
        return cultivator;
    }

    /**
     * Returns null after reporting, so callers only need to stop on null.
     */
    private Integer parseNumber(CommandSender sender, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Not a number: " + text).color(NamedTextColor.RED));
            return null;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("reload")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setrealm")) {
            // Constant names such as CORE_FORMATION are offered, and the realm lookup accepts
            // these as well as display names.
            for (Realm realm : Realm.values()) {
                completions.add(realm.name());
            }
        }
        return completions;
    }
}
