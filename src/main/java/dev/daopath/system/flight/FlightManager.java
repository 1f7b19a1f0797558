/*
 * Lets cultivators at or above a configured realm tier fly, and charges qi for it. toggleFlight
 * checks canFly and then flips the state through setFlying, which sets Bukkit's flight flags,
 * records the player and applies a tier-based fly speed. While flight is enabled, a
 * once-per-second task drains qi from each flying online player and grounds them when qi runs
 * short. stop cancels that task and grounds every recorded player who is still online. The
 * flyingPlayers map is the only source isFlying reads.
 */
package dev.daopath.system.flight;

import dev.daopath.DaoPath;
import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class FlightManager {
    
    private static FlightManager instance;
    
    private final ConfigManager config;
    private final CultivatorManager cultivatorManager;
    private final DaoPath plugin;
    /**
     * setFlying only ever puts true here, so a player counts as flying exactly while present.
     */
    private final Map<UUID, Boolean> flyingPlayers;
    private final Map<UUID, BukkitTask> flightTasks;
    private BukkitTask flightTask;
    
    public FlightManager(CultivatorManager cultivatorManager, DaoPath plugin) {
        this.config = ConfigManager.getInstance();
        this.cultivatorManager = cultivatorManager;
        this.plugin = plugin;
        this.flyingPlayers = new HashMap<>();
        this.flightTasks = new HashMap<>();
        instance = this;
    }
    
    public void start() {
        if (!config.isFlightEnabled()) {
            return;
        }
        
        // Qi is drained once per second
        flightTask = Bukkit.getScheduler().runTaskTimer(plugin, this::processFlight, 0L, 
            20L);
    }
    
    public void stop() {
        if (flightTask != null) {
            flightTask.cancel();
        }
        
        // Offline players are skipped, but their entries are still cleared below.
        for (UUID uuid : flyingPlayers.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.setFlying(false);
                player.setAllowFlight(false);
            }
        }
        flyingPlayers.clear();
        
        for (BukkitTask task : flightTasks.values()) {
            task.cancel();
        }
        flightTasks.clear();
    }
    
    private void processFlight() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isFlying(player)) {
                CultivatorData cultivator = cultivatorManager.getCultivator(player);
                // A flying player without cultivator data is passed over, so they are charged
                // nothing and stay flying.
                if (cultivator == null) continue;
                
                double currentQi = cultivator.getQi();
                int qiCost = config.getFlightQiCostPerSecond();
                
                // The comparison is strict, so qi equal to the cost ends flight. With a cost of 5,
                // qi of 5 grounds the player and qi of 6 leaves 1. Speed is reapplied each second,
                // so a tier change takes effect while flying.
                if (currentQi > qiCost) {
                    cultivator.consumeQi(qiCost);
                    applyFlightSpeed(player);
                } else {
                    // setFlying sends its own "Flight disabled" message before this one.
                    setFlying(player, false);
                    player.sendMessage(Component.text("Qi insufficient! Flight disabled.")
                        .color(NamedTextColor.RED));
                }
            }
        }
    }
    
    public boolean canFly(Player player) {
        if (!config.isFlightEnabled()) return false;
        
        // hasCultivator is checked first because the next lines dereference getCultivator's
        // result.
        if (!cultivatorManager.hasCultivator(player)) return false;
        
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        return cultivator.getRealm().getTier() >= config.getFlightRealmRequired();
    }
    
    public boolean toggleFlight(Player player) {
        // The same tier message is sent when flight is disabled in config.
        if (!canFly(player)) {
            int requiredRealm = config.getFlightRealmRequired();
            player.sendMessage(Component.text("You need to reach realm tier " + requiredRealm + " to fly!")
                .color(NamedTextColor.RED));
            return false;
        }
        
        // The new state comes from flyingPlayers, not from player.isFlying().
        boolean newState = !isFlying(player);
        setFlying(player, newState);
        return newState;
    }
    
    public void setFlying(Player player, boolean flying) {
        UUID uuid = player.getUniqueId();
        
        if (flying) {
            // Allow-flight must be enabled first, because Bukkit's setFlying(true) throws
            // IllegalArgumentException for a player not allowed to fly.
            player.setAllowFlight(true);
            player.setFlying(true);
            flyingPlayers.put(uuid, true);
            applyFlightSpeed(player);
            player.sendMessage(Component.text("✦ Flight enabled! ✦")
                .color(NamedTextColor.GOLD));
        } else {
            player.setFlying(false);
            player.setAllowFlight(false);
            flyingPlayers.remove(uuid);
            player.sendMessage(Component.text("✦ Flight disabled! ✦")
                .color(NamedTextColor.GRAY));
        }
    }
    
    private void applyFlightSpeed(Player player) {
        if (!cultivatorManager.hasCultivator(player)) return;
        
        CultivatorData cultivator = cultivatorManager.getCultivator(player);
        int realmTier = cultivator.getRealm().getTier();
        double speed = config.getFlightSpeed(realmTier);
        // 0.1 is the default fly speed, and the config value scales it, so 2.0 gives 0.2.
        // setFlySpeed accepts only -1 to 1, so the multiplier must stay within ±10.
        player.setFlySpeed((float)(0.1 * speed));
    }
    
    public boolean isFlying(Player player) {
        // The containsKey check keeps get from unboxing a null for absent players.
        return flyingPlayers.containsKey(player.getUniqueId()) && flyingPlayers.get(player.getUniqueId());
    }
    
    public static FlightManager getInstance() {
        return instance;
    }
}
