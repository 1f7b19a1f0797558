/*
 * Casting this skill strikes the surface ten blocks ahead along the look direction, shows thunder
 * and particles there, and deals a fixed amount of damage, credited to the caster, to each living
 * entity in a box around the strike except the caster. Player victims are also told they were hit,
 * and the caster gets the hit count and the Qi cost.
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
import org.bukkit.util.Vector;

/**
 * Divine Smite - calls lightning down on the ground where the caster looks and damages every
 * living entity around the strike, the caster excepted.
 */
public class DivineSmite extends Skill {

    /**
     * Measured along the full view direction, vertical part included, so looking steeply up or
     * down shortens the horizontal reach.
     */
    private static final int DISTANCE = 10;
    /**
     * Half-size of the search box on each axis, so an entity up to 4 blocks off on every axis is
     * hit, including box corners beyond a 4-block sphere.
     */
    private static final double RADIUS = 4.0;
    private static final int DAMAGE = 30;

    public DivineSmite() {
        super("divine_smite", "Divine Smite",
            "Petir ilahi menyambar titik pandang, damage area",
            80.0, 25000L, Realm.DIVINE_TRANSCENDENCE, 1);
    }

    @Override
    public boolean execute(Player player) {
        World world = player.getWorld();
        Location startLoc = player.getLocation();
        Vector direction = startLoc.getDirection().normalize();

        // The strike lands on top of the highest block, DISTANCE blocks along the view.
        Location target = startLoc.clone().add(direction.clone().multiply(DISTANCE));
        // Only X and Z of the aimed point are kept: if the highest block there is at Y 64, the
        // strike lands at Y 65, whatever height the caster looked at.
        target.setY(world.getHighestBlockYAt(target.getBlockX(), target.getBlockZ()) + 1);

        world.strikeLightning(target);
        world.playSound(target, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, SoundCategory.PLAYERS, 1.0f, 1.0f);
        world.spawnParticle(Particle.EXPLOSION_LARGE, target, 1);
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 255, 150), 2.0f);
        world.spawnParticle(Particle.REDSTONE, target.clone().add(0, 1, 0), 20, RADIUS / 2, 1, RADIUS / 2, dust);

        // Same box query as Soul Fire.
        int hitCount = 0;
        for (Entity entity : world.getNearbyEntities(target, RADIUS, RADIUS, RADIUS)) {
            if (entity instanceof LivingEntity struck && !struck.equals(player)) {
                if (struck instanceof Player targetPlayer) {
                    targetPlayer.damage(DAMAGE, player);
                    targetPlayer.sendMessage(Component.text("Hit by Divine Smite! -" + DAMAGE + " HP")
                        .color(NamedTextColor.RED));
                } else {
                    struck.damage(DAMAGE, player);
                }
                // Counts every living thing damaged, players and mobs alike.
                hitCount++;
            }
        }

        player.sendMessage(Component.text("Divine Smite! ")
            .color(NamedTextColor.YELLOW)
            .append(Component.text("Hit " + hitCount + " enemies for " + DAMAGE + " damage!")
                .color(NamedTextColor.RED))
            .append(Component.text(" -" + (int) getQiCost() + " Qi")
                .color(NamedTextColor.GRAY)));

        return true;
    }
}
