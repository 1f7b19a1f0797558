/*
 * When a player leaves, saves their cultivator data and then drops it from the manager.
 */
package dev.daopath.listener;

import dev.daopath.core.CultivatorManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final CultivatorManager cultivatorManager;
    
    public PlayerQuitListener(CultivatorManager cultivatorManager) {
        this.cultivatorManager = cultivatorManager;
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Save player data
        cultivatorManager.save(event.getPlayer());
        // This runs after save, so save still finds the player's entry before it is removed.
        cultivatorManager.remove(event.getPlayer().getUniqueId());
    }
}
