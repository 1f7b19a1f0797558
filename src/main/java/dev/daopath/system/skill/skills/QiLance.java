/*
 * Fires a purple piercing arrow that damages up to five living targets, not counting its shooter,
 * for 15 each. execute spawns the arrow with a custom name and a pierce level, and stores a
 * mutable record of shooter, damage and hit count in a static map keyed by the arrow's UUID.
 * onProjectileHit, as a registered listener, matches the name and looks the record up without
 * removing it, counting each living hit until the fifth removes both arrow and record. A task 100
 * ticks after the cast clears whatever is left.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

public class QiLance extends Skill implements Listener {

    /**
     * Static, so every QiLance instance shares one map. Entries persist across hit events because
     * the handler only reads them until the fifth hit.
     */
    private static final Map<UUID, QiLanceData> projectileData = new HashMap<>();

    public QiLance() {
        super("qi_lance", "Qi Lance",
            "Proyektil tembus yang menusuk multiple musuh",
            35.0, 8000L, Realm.CORE_FORMATION, 1);
    }

    @Override
    public boolean execute(Player player) {
        Location eyeLocation = player.getEyeLocation();
        // Length 4, giving a launch speed of 4 blocks per tick.
        Vector direction = eyeLocation.getDirection().multiply(4);
        World world = player.getWorld();
        
        // Play sound
        world.playSound(eyeLocation, Sound.ENTITY_SHULKER_SHOOT, SoundCategory.PLAYERS, 1.0f, 1.5f);
        
        // Particle trail - thicker lance
        for (int i = 0; i < 8; i++) {
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(138, 43, 226), 1.0f);
            // The eight dots sit at multiples of 0.3 times a length-4 vector, 1.2 blocks apart,
            // from the eyes out to 8.4 blocks.
            world.spawnParticle(Particle.REDSTONE, 
                eyeLocation.clone().add(direction.clone().multiply(i * 0.3)), 
                1, dust);
        }
        
        // Create projectile (arrow-like)
        Arrow projectile = world.spawn(eyeLocation, Arrow.class);
        projectile.setVelocity(direction);
        // Must match the name the hit handler checks.
        projectile.setCustomName("qi_lance");
        projectile.setCustomNameVisible(false);
        projectile.setShooter(player);
        // Flies on through four entities, so it can reach all five of its hits.
        projectile.setPierceLevel(4);
        
        // Store data
        int damage = 15; // Base damage per hit
        // The hit count starts at zero; the handler increments it before comparing.
        projectileData.put(projectile.getUniqueId(), new QiLanceData(player, damage, 0));
        
        // Auto despawn after 5 seconds
        Bukkit.getScheduler().runTaskLater(
            SkillManager.getInstance().getPlugin(),
            () -> {
                // 100 ticks is 5 seconds. An arrow already removed by its fifth hit is dead here,
                // and the map removal then finds nothing.
                if (!projectile.isDead()) {
                    projectile.remove();
                }
                projectileData.remove(projectile.getUniqueId());
            },
            100L
        );
        
        player.sendMessage(Component.text("Qi Lance fired! ")
            .color(NamedTextColor.DARK_PURPLE)
            .append(Component.text("Pierces through enemies!")
                .color(NamedTextColor.GREEN))
            .append(Component.text(" -" + (int)getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));
        
        return true;
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        
        if (!"qi_lance".equals(projectile.getCustomName())) {
            return;
        }
        
        // get, not remove: the record must survive this event so that later pierced targets keep
        // counting.
        QiLanceData data = projectileData.get(projectile.getUniqueId());
        if (data == null) {
            return;
        }
        
        // If hit entity
        if (event.getHitEntity() != null) {
            // Block hits fall outside this branch and do nothing, leaving the arrow and its record
            // to the despawn task.
            Entity hitEntity = event.getHitEntity();
            
            if (hitEntity instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) hitEntity;
                
                // Don't damage self
                if (target.equals(data.shooter)) {
                    // Returns before counting, so passing through the shooter uses none of the
                    // five hits.
                    return;
                }
                
                // Example: the third living target raises hitCount from 2 to 3, which passes the
                // check below and takes 15 damage.
                data.hitCount++;
                
                // Max 5 hits then despawn
                if (data.hitCount <= 5) {
                    // Apply damage
                    if (target instanceof Player) {
                        Player targetPlayer = (Player) target;
                        // Every hit deals the same stored damage, with the shooter as source, and
                        // there is no falloff per target.
                        targetPlayer.damage(data.damage, data.shooter);
                        targetPlayer.sendMessage(Component.text("Hit by Qi Lance! -" + data.damage + " HP")
                            .color(NamedTextColor.RED));
                    } else {
                        target.damage(data.damage, data.shooter);
                    }
                    
                    // Impact effect
                    target.getWorld().playEffect(target.getLocation(), Effect.MOBSPAWNER_FLAMES, 1);
                    for (int i = 0; i < 5; i++) {
                        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(138, 43, 226), 1.0f);
                        target.getWorld().spawnParticle(Particle.REDSTONE, 
                            target.getLocation(), 3, dust);
                    }
                }
                
                // Despawn after 5 hits
                if (data.hitCount >= 5) {
                    // On the fifth hit the arrow is removed at once and its record dropped, so no
                    // sixth target is reached through this arrow.
                    projectile.remove();
                    projectileData.remove(projectile.getUniqueId());
                }
            }
        }
    }

    /**
     * hitCount is mutable and is changed in place through the reference held in the map.
     */
    private static class QiLanceData {
        public final Player shooter;
        public final int damage;
        public int hitCount;
        
        public QiLanceData(Player shooter, int damage, int hitCount) {
            this.shooter = shooter;
            this.damage = damage;
            this.hitCount = hitCount;
        }
    }
}
