/*
 * Clears all of the caster's skill cooldowns through QiSystem and plays a short light show.
 * execute plays a sound, schedules the visual rings, then asks QiSystem to clear the cooldowns and
 * reports the count it returns. The visuals run as ten delayed one-shot tasks rather than a timer,
 * and each draws a ring and a burst at the player's position at the moment it runs.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.system.qi.QiSystem;
import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RealityBend extends Skill {

    public RealityBend() {
        super("reality_bend", "Reality Bend",
            "Reset semua skill cooldown",
            150.0, 60000L, Realm.TRANSCENDENT, 1);
    }

    @Override
    public boolean execute(Player player) {
        Location loc = player.getLocation();
        World world = player.getWorld();
        
        // Play sound
        world.playSound(loc, Sound.ENTITY_WARDEN_SONIC_BOOM, SoundCategory.PLAYERS, 1.5f, 0.3f);
        
        // Reality bend effect - white flash + particles
        startRealityBendEffect(player);
        
        // Reset all skill cooldowns
        QiSystem qiSystem = QiSystem.getInstance();
        // The count shown to the player is exactly what clearAllCooldowns returns for this UUID.
        int resetCount = qiSystem.clearAllCooldowns(player.getUniqueId());
        
        player.sendMessage(Component.text("Reality Bend! ")
            .color(NamedTextColor.WHITE)
            .append(Component.text("Reset " + resetCount + " skill cooldowns!")
                .color(NamedTextColor.AQUA))
            .append(Component.text(" -" + (int)getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));
        
        return true;
    }

    /**
     * Reality bend visual effect
     */
    private void startRealityBendEffect(Player player) {
        Location loc = player.getLocation();
        // The world is captured once here; each ring below spawns into it while taking coordinates
        // from the player's current location.
        World world = player.getWorld();
        
        // Repeating ring of light around the player
        for (int i = 0; i < 10; i++) {
            // Delays of 0, 4, 8 and so on up to 36 ticks give ten rings over just under two
            // seconds.
            final int delay = i * 4;
            Bukkit.getScheduler().runTaskLater(
                SkillManager.getInstance().getPlugin(),
                () -> {
                    // Skips the ring for a player who left before the task ran.
                    if (!player.isOnline()) {
                        return;
                    }
                    Location effectLoc = player.getLocation();
                    
                    // Ring particles
                    for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 4) {
                        // Angle steps of pi/4 from 0 give eight points on a circle of radius 2
                        // blocks, one block above the feet.
                        double x = effectLoc.getX() + Math.cos(angle) * 2;
                        double z = effectLoc.getZ() + Math.sin(angle) * 2;
                        Location particleLoc = new Location(world, x, effectLoc.getY() + 1, z);
                        
                        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 255, 255), 1.0f);
                        world.spawnParticle(Particle.REDSTONE, particleLoc, 1, dust);
                    }
                    
                    // Center burst
                    Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(200, 200, 255), 2.0f);
                    // Larger, slightly blue dust 1.5 blocks up marks the centre of each ring.
                    world.spawnParticle(Particle.REDSTONE, 
                        effectLoc.clone().add(0, 1.5, 0), 5, dust);
                },
                delay
            );
        }
        
        // Dragon death sound
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_DEATH, SoundCategory.PLAYERS, 1.0f, 0.5f);
    }
}
