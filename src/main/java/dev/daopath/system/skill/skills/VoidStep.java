package dev.daopath.system.skill.skills;

import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;

import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * VoidStep
 * Teleport ke lokasi acak dalam radius 20 blok
 */
public class VoidStep extends Skill {

    /**
     * One generator per skill instance, used for the first draw and for every retry.
     */
    private final Random random = new Random();

    public VoidStep() {
        super(
            "void_step",
            "Void Step",
            "Teleport ke lokasi acak 20 blok",
            70,
            20000,
            Realm.IMMORTAL,
            1
        );
    }

    @Override
    public boolean execute(Player player) {
        Location startLoc = player.getLocation();
        World world = player.getWorld();

        // Find random location within 20 blocks
        int minDistance = 10;
        int maxDistance = 20;

        // Random angle and distance
        double angle = random.nextDouble() * 2 * Math.PI;
        // Distance falls in [10, 20) blocks. An angle of 0 with distance 15 lands 15 blocks along
        // +X with Z unchanged.
        double distance = minDistance + (random.nextDouble() * (maxDistance - minDistance));

        // Calculate target location
        double x = startLoc.getX() + Math.cos(angle) * distance;
        double z = startLoc.getZ() + Math.sin(angle) * distance;

        // Find safe Y location
        Location targetLoc = new Location(world, x, startLoc.getY(), z);
        targetLoc.setY(getTargetY(startLoc, targetLoc.getBlockX(), targetLoc.getBlockZ()));

        // Verify location is safe
        if (!isSafeLocation(targetLoc)) {
            // Retries keep the same angle and only redraw the distance.
            targetLoc = findSafeLocation(startLoc, angle, minDistance, maxDistance);
        }

        // Null only when findSafeLocation fails all ten tries, and no teleport happens then.
        // Locations built here have yaw and pitch 0, so the player's facing is reset on arrival.
        if (targetLoc == null) {
            player.sendMessage(Component.text("Cannot teleport! No safe location found.")
                .color(NamedTextColor.RED));
            return false;
        }

        // Effects at start
        spawnTeleportParticles(startLoc, world, true);

        // Actually teleport player
        player.teleport(targetLoc);

        // Effects at end
        spawnTeleportParticles(targetLoc, world, false);

        world.playSound(targetLoc, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1.0f, 0.5f);

        player.sendMessage(Component.text("Void Step! ")
            .color(NamedTextColor.DARK_GRAY)
            .append(Component.text("Teleported through the void!")
                .color(NamedTextColor.LIGHT_PURPLE))
            .append(Component.text(" -" + (int)getQiCost() + " Qi").color(NamedTextColor.GRAY)));

        return true;
    }

    /**
     * Check if location is safe (has air space)
     */
    private boolean isSafeLocation(Location loc) {
        if (loc == null) return false;
        World world = loc.getWorld();
        if (world == null) return false;

        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        // Safe here means only that the feet and head blocks are not solid and the feet block is
        // inside the world's height limits.
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return false;

        // Ensure feet and head blocks are not solid
        return !world.getBlockAt(x, y, z).getType().isSolid() &&
               !world.getBlockAt(x, y + 1, z).getType().isSolid();
    }

    /**
     * Under open sky, one block above the highest block in that column. Under a roof, in a cave or
     * below the Nether ceiling, the height just above the first solid block at or below the caster's
     * (or the world's bottom), so the target stays below that ceiling.
     */
    private int getTargetY(Location startLoc, int x, int z) {
        World world = startLoc.getWorld();
        int y = startLoc.getBlockY();
        if (world.getHighestBlockYAt(startLoc.getBlockX(), startLoc.getBlockZ()) < startLoc.getY()) {
            return world.getHighestBlockYAt(x, z) + 1;
        }
        while (y > world.getMinHeight() && !world.getBlockAt(x, y - 1, z).getType().isSolid()) {
            y--;
        }
        return y;
    }

    /**
     * Find a safe location at a specific angle
     */
    private Location findSafeLocation(Location startLoc, double angle, int minDist, int maxDist) {
        // Ten draws along the same line. Each one goes through the same height placement as the
        // first attempt.
        for (int i = 0; i < 10; i++) {
            double distance = minDist + (random.nextDouble() * (maxDist - minDist));
            double x = startLoc.getX() + Math.cos(angle) * distance;
            double z = startLoc.getZ() + Math.sin(angle) * distance;

            Location checkLoc = new Location(startLoc.getWorld(), x, startLoc.getY(), z);
            checkLoc.setY(getTargetY(startLoc, checkLoc.getBlockX(), checkLoc.getBlockZ()));

            if (isSafeLocation(checkLoc)) {
                return checkLoc;
            }
        }
        return null;
    }

    /**
     * Spawn teleport particles
     */
    private void spawnTeleportParticles(Location loc, World world, boolean isStart) {
        // Purple/black void particles
        Color color = isStart ? Color.fromRGB(50, 0, 80) : Color.fromRGB(100, 0, 150);

        // Each call spawns one particle with no spread, so all 15 stack on a single point half a
        // block up.
        for (int i = 0; i < 15; i++) {
            Particle.DustOptions dust = new Particle.DustOptions(color, 1.5f);
            world.spawnParticle(Particle.REDSTONE,
                loc.clone().add(0, 0.5, 0), 1, dust);
        }

        // Portal particles
        world.spawnParticle(Particle.PORTAL, loc, 15, 0.3, 0.5, 0.3);

        // Reverse portal particles mark only the arrival point.
        if (!isStart) {
            world.spawnParticle(Particle.REVERSE_PORTAL, loc.clone().add(0, 0.5, 0), 10, 0.3, 0.5, 0.3);
        }
    }
}
