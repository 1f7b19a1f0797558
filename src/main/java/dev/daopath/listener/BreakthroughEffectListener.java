/*
 * Plays a burst of particles, two sounds and a title for the player named in a BreakthroughEvent,
 * centred one block above their feet. The title names the realm the player reached.
 */
package dev.daopath.listener;

import dev.daopath.DaoPath;
import dev.daopath.system.realm.BreakthroughEvent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Listener for breakthrough events to add visual effects and sounds
 */
public class BreakthroughEffectListener implements Listener {
    
    private final DaoPath plugin;
    
    public BreakthroughEffectListener(DaoPath plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onBreakthrough(BreakthroughEvent event) {
        Player player = event.getPlayer();
        // getLocation hands back a new Location, so the add below moves only this copy, not the
        // player.
        Location location = player.getLocation();
        
        // Center location slightly above ground
        location.add(0, 1, 0);
        
        // 1. Spawn breakthrough particles
        for (int i = 0; i < 3; i++) {
            // All three large explosions spawn at the same centre point.
            player.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, location, 1);
        }
        
        // Multiple spheres of particles
        for (int i = 0; i < 10; i++) {
            // clone is needed because add changes a Location in place; the offsets range from -1.5
            // to 1.5 on x and z and from 0 to 2 above the centre on y.
            Location particleLoc = location.clone().add((Math.random() - 0.5) * 3, Math.random() * 2, (Math.random() - 0.5) * 3);
            player.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, particleLoc, 1);
        }
        
        for (int i = 0; i < 20; i++) {
            // These fall in a cube from -2 to 2 on every axis, so some crit particles land below
            // the centre.
            Location particleLoc = location.clone().add((Math.random() - 0.5) * 4, (Math.random() - 0.5) * 4, (Math.random() - 0.5) * 4);
            player.getWorld().spawnParticle(Particle.CRIT, particleLoc, 1);
        }
        
        // 2. Play sounds
        player.playSound(location, Sound.ENTITY_ENDER_DRAGON_DEATH, 1.0f, 1.0f);
        // A pitch of 0.5 lowers the wither sound, which plays on top of the dragon sound at full
        // volume.
        player.playSound(location, Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
        
        // 3. Title announcement
        player.sendTitle("§6§lBREAKTHROUGH!", "§eYou have advanced to §a" + event.getToRealm().getDisplayName() + "§e!", 20, 60, 20);
    }
}
