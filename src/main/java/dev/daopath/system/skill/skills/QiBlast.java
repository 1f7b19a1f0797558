/*
 * Fires a cyan snowball from the player's eyes and damages the first living thing it hits, other
 * than the shooter. execute spawns the snowball, tags it with a custom name and records its
 * shooter and damage in a static map. onProjectileHit, as a registered listener, recognises the
 * tag, takes the entry out of the map and applies damage or an impact effect. A task scheduled 60
 * ticks after each cast removes a snowball that is still flying and drops any entry it left
 * behind, so the map holds only blasts in flight.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.config.ConfigManager;
import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import java.util.HashMap;
import java.util.Map;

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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

public class QiBlast extends Skill implements Listener {

    public QiBlast() {
        super("qi_blast", "Qi Blast",
            "Proyektil energi ke arah pandang",
            20.0, 3000L, Realm.QI_CONDENSATION, 1);
    }

    @Override
    public boolean execute(Player player) {
        ConfigManager config = ConfigManager.getInstance();
        // May be null when no qi-blast section is loaded; the damage below then falls back to 10.
        ConfigManager.SkillConfig skillConfig = config.getSkillConfig("qi-blast");
        
        Location eyeLocation = player.getEyeLocation();
        // A length-3 vector along the view, used both as the launch velocity of 3 blocks per tick
        // and as the step for the trail below.
        Vector direction = eyeLocation.getDirection().multiply(3);
        World world = player.getWorld();
        
        // Play sound
        world.playSound(eyeLocation, Sound.ENTITY_BLAZE_SHOOT, SoundCategory.PLAYERS, 1.0f, 1.0f);
        
        // Particle trail
        for (int i = 0; i < 5; i++) {
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.0f);
            // Scaling by i * 0.5 puts the five cyan dots 0, 1.5, 3, 4.5 and 6 blocks ahead of the
            // eyes.
            world.spawnParticle(Particle.REDSTONE, 
                eyeLocation.clone().add(direction.clone().multiply(i * 0.5)), 
                1, dust);
        }
        
        // Create projectile
        Snowball projectile = world.spawn(eyeLocation, Snowball.class);
        // The snowball starts at the eye location itself, and the same direction vector becomes
        // its velocity.
        projectile.setVelocity(direction);
        // The hit handler recognises blasts by this exact name, so renaming it here must be
        // matched there.
        projectile.setCustomName("qi_blast");
        projectile.setCustomNameVisible(false);
        // The game gets the shooter from here, while the handler takes the shooter from the
        // tracker entry instead.
        projectile.setShooter(player);
        
        // Store damage data for the hit handler
        int damage = skillConfig != null ? skillConfig.damage : 10;
        // Registers the snowball before the method returns, so a hit on a later tick finds its
        // entry.
        QiBlastProjectileTracker.addProjectile(projectile, player, damage);
        
        // Auto despawn after 3 seconds
        Bukkit.getScheduler().runTaskLater(
            SkillManager.getInstance().getPlugin(),
            () -> {
                // 60 ticks is 3 seconds at 20 ticks per second. A blast that already hit was
                // removed by the handler, so this finds it dead and its entry already gone.
                if (projectile != null && !projectile.isDead()) {
                    projectile.remove();
                }
                // Drops the entry of a blast that hit nothing.
                QiBlastProjectileTracker.removeData(projectile);
            },
            60L
        );
        
        // The cost shown is getQiCost truncated to a whole number.
        player.sendMessage(Component.text("Qi Blast fired! ")
            .color(NamedTextColor.AQUA)
            .append(Component.text("-" + (int)getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));
        
        return true;
    }

    /**
     * Tracks shooter and damage of fired projectiles
     */
    public static class QiBlastProjectileTracker {
        
        /**
         * Keyed by the snowball entity itself. An entry lives from the cast until the first
         * tracked hit or the despawn task, whichever runs first.
         */
        private static Map<Projectile, QiBlastData> projectileData = new HashMap<>();
        
        public static void addProjectile(Projectile projectile, Player shooter, int damage) {
            // A second add for the same projectile replaces the earlier entry.
            projectileData.put(projectile, new QiBlastData(shooter, damage));
        }
        
        public static QiBlastData removeData(Projectile projectile) {
            // Returns null when the projectile was never added or was already taken out, which the
            // hit handler uses to ignore repeat events.
            return projectileData.remove(projectile);
        }
        
        /**
         * An immutable pair of who fired and how much damage to deal.
         */
        public static class QiBlastData {
            public final Player shooter;
            public final int damage;
            
            public QiBlastData(Player shooter, int damage) {
                this.shooter = shooter;
                this.damage = damage;
            }
        }
    }
    
    /**
     * Handle projectile hit
     */
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        
        // The name check filters out every other projectile before the map is touched.
        if (!"qi_blast".equals(projectile.getCustomName())) {
            return;
        }
        
        // Taking the entry out, rather than only reading it, means a blast deals damage once; any
        // later event for the same snowball returns at the null check.
        QiBlastProjectileTracker.QiBlastData data = QiBlastProjectileTracker.removeData(projectile);
        if (data == null) {
            return;
        }
        
        Player shooter = data.shooter;
        int damage = data.damage;
        
        // If hit entity
        if (event.getHitEntity() != null) {
            Entity hitEntity = event.getHitEntity();
            
            // Non-living entities still consume the blast but take no damage.
            if (hitEntity instanceof LivingEntity) {
                // Hitting the shooter deals nothing and shows no effect, yet the entry is already
                // gone and the snowball is still removed at the end.
                LivingEntity target = (LivingEntity) hitEntity;
                
                // Don't damage self
                if (!target.equals(shooter)) {
                    // Apply damage
                    if (target instanceof Player) {
                        Player targetPlayer = (Player) target;
                        // Damage is the value stored at cast time, so a config change affects only
                        // later casts; the shooter is passed as the damage source.
                        targetPlayer.damage(damage, shooter);
                        targetPlayer.sendMessage(Component.text("Hit by Qi Blast! -" + damage + " HP")
                            .color(NamedTextColor.RED));
                    } else {
                        target.damage(damage, shooter);
                    }
                    
                    // Impact effect
                    target.getWorld().playEffect(target.getLocation(), Effect.MOBSPAWNER_FLAMES, 1);
                    // Five spawns of three dust particles each at the target's feet, fifteen in
                    // total.
                    for (int i = 0; i < 5; i++) {
                        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.0f);
                        target.getWorld().spawnParticle(Particle.REDSTONE, 
                            target.getLocation(), 3, dust);
                    }
                }
            }
        }
        // If hit block
        else if (event.getHitBlock() != null) {
            Location hitLoc = event.getHitBlock().getLocation();
            // Entity hits take precedence; the block is used only when no entity was hit.
            hitLoc.getWorld().playEffect(hitLoc, Effect.MOBSPAWNER_FLAMES, 1);
            for (int i = 0; i < 5; i++) {
                Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.0f);
                hitLoc.getWorld().spawnParticle(Particle.REDSTONE, 
                    hitLoc, 3, dust);
            }
        }
        
        // Runs for entity and block hits alike, including a hit on the shooter, so a tagged
        // snowball does not outlive its first tracked hit.
        projectile.remove();
    }
}
