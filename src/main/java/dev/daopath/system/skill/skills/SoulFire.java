/*
 * Hurts every living entity other than the caster within five blocks on each axis for 20 damage,
 * centred on the caster's position at cast time. execute scatters random orange dust and flames
 * over the area, then walks the entities from getNearbyEntities, damaging each one and counting
 * the hits for the closing message. All of it runs within the one call, with no scheduled tasks or
 * stored state.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SoulFire extends Skill {

    public SoulFire() {
        super("soul_fire", "Soul Fire",
            "AoE damage area sekitar player",
            50.0, 15000L, Realm.NASCENT_SOUL, 1);
    }

    @Override
    public boolean execute(Player player) {
        Location center = player.getLocation();
        World world = player.getWorld();
        // Used both as the radius of the particle disc and as the half-size of the search box.
        double radius = 5.0;
        int damage = 20;
        
        // Play sound
        world.playSound(center, Sound.ENTITY_BLAZE_HURT, SoundCategory.PLAYERS, 1.0f, 0.5f);
        
        // Orange dust scattered across the area
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            // A random angle and a random distance inside the radius scatter the dust over a disc,
            // up to 2 blocks above the feet.
            double r = Math.random() * radius;
            double x = center.getX() + Math.cos(angle) * r;
            double z = center.getZ() + Math.sin(angle) * r;
            double y = center.getY() + Math.random() * 2;
            
            Location particleLoc = new Location(world, x, y, z);
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 100, 0), 1.5f);
            world.spawnParticle(Particle.REDSTONE, particleLoc, 1, dust);
        }
        
        // Flame particles
        world.spawnParticle(Particle.FLAME, 
            center.clone().add(0, 0.5, 0), 30, radius, 1, radius);
        
        // Damage nearby entities
        int hitCount = 0;
        // getNearbyEntities searches a box, so a mob at a corner, about 8.7 blocks away, is still
        // hit, while the dust only covers a 5-block disc.
        for (Entity entity : world.getNearbyEntities(center, radius, radius, radius)) {
            if (entity instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) entity;
                // Leaves the caster out of both the damage and the count in the message.
                if (!target.equals(player)) {
                    if (target instanceof Player) {
                        Player targetPlayer = (Player) target;
                        // Damage is fixed at 20 with no falloff by distance, and the caster is the
                        // source.
                        targetPlayer.damage(damage, player);
                        targetPlayer.sendMessage(Component.text("Hit by Soul Fire! -" + damage + " HP")
                            .color(NamedTextColor.RED));
                    } else {
                        target.damage(damage, player);
                    }
                    // Counts every damaged living entity, players included, so the figure in the
                    // message includes other players.
                    hitCount++;
                }
            }
        }
        
        player.sendMessage(Component.text("Soul Fire activated! ")
            .color(NamedTextColor.GOLD)
            .append(Component.text("Hit " + hitCount + " enemies for " + damage + " damage!")
                .color(NamedTextColor.RED))
            .append(Component.text(" -" + (int)getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));
        
        return true;
    }
}
