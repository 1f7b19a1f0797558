/*
 * Handles the flight command by toggling flight for the player who sent it, and refuses non-player
 * senders such as the console. It returns true in every case, so Bukkit never shows the command's
 * usage text.
 */
package dev.daopath.system.flight;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlightCommand implements CommandExecutor {
    
    private final FlightManager flightManager;
    
    public FlightCommand(FlightManager flightManager) {
        this.flightManager = flightManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            // toggleFlight returns false both when the player is denied, which has already been
            // messaged, and when flight was switched off.
            boolean nowFlying = flightManager.toggleFlight(player);
            
            if (nowFlying) {
                // nowFlying is true only after setFlying added the player to the flying map, so
                // isFlying holds here and the green message follows setFlying's own one.
                if (flightManager.isFlying(player)) {
                    player.sendMessage(Component.text("You are now flying!").color(NamedTextColor.GREEN));
                } else {
                    player.sendMessage(Component.text("You are no longer flying.").color(NamedTextColor.GRAY));
                }
            }
        } else {
            sender.sendMessage("This command can only be used by players.");
        }
        return true;
    }
}
