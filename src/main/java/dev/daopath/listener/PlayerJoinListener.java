/*
 * When a player joins, loads their cultivator data, then applies potion effects if a potion
 * manager instance exists. It also replaces the public join broadcast with a private welcome
 * message.
 */
package dev.daopath.listener;

import dev.daopath.core.CultivatorManager;
import dev.daopath.system.potion.PotionEffectManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    private final CultivatorManager cultivatorManager;
    
    public PlayerJoinListener(CultivatorManager cultivatorManager) {
        this.cultivatorManager = cultivatorManager;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Load player data
        cultivatorManager.load(event.getPlayer());
        
        // Apply potion effects if manager exists
        if (PotionEffectManager.getInstance() != null) {
             // This runs after load, so the player's data has already been loaded when effects are
             // applied.
             PotionEffectManager.getInstance().applyEffectsForPlayer(event.getPlayer());
        }
        
        // Welcome message
        event.joinMessage(null); // Hide default join message
        // Only the joining player sees this text, because the broadcast join line was cleared just
        // above.
        event.getPlayer().sendMessage(Component.text("Welcome to DaoPath - Cultivation Server!")
                .color(NamedTextColor.AQUA));
    }
}
