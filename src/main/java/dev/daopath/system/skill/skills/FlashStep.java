package dev.daopath.system.skill.skills;

import dev.daopath.config.ConfigManager;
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
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Flash Step skill - teleports player forward (5 blocks by default)
 */
public class FlashStep extends Skill {

    public FlashStep() {
        super(
            "flash_step",
            "Flash Step",
            "Teleportasi 5 blok ke depan",
            40.0,
            10000, // 10 seconds
            Realm.CORE_FORMATION,
            1
        );
    }

    @Override
    public boolean execute(Player player) {
        ConfigManager config = ConfigManager.getInstance();
        // The config key is "flash-step", while the skill id is "flash_step". If no config is
        // found, the distance falls back to 5.
        ConfigManager.SkillConfig skillConfig = config.getSkillConfig("flash-step");

        int distance = skillConfig != null ? skillConfig.distance : 5;

        Location startLoc = player.getLocation();
        // The direction includes pitch, and Y is replaced afterwards. Looking steeply up or down
        // therefore shortens the horizontal jump; at pitch ±90 the target stays in the same
        // column.
        Vector direction = startLoc.getDirection().normalize();

        // Calculate teleport destination
        Location targetLoc = startLoc.clone().add(direction.clone().multiply(distance));
        targetLoc.setY(getTargetY(startLoc, targetLoc));

        // Check if target location is safe
        if (!isSafeLocation(targetLoc)) {
            // Try to find nearby safe location
            targetLoc = findSafeLocation(startLoc, direction, distance);
        }

        // null means no point along the ray was safe. Returning false here means SkillManager
        // charges neither Qi nor cooldown.
        if (targetLoc == null) {
            player.sendMessage(Component.text("Cannot teleport! No safe location found.")
                    .color(NamedTextColor.RED));
            return false;
        }

        // Teleport effect
        Location endLoc = targetLoc.clone();

        // Particles at start
        spawnTeleportParticles(startLoc, player.getWorld());

        // Teleport player
        player.teleport(endLoc);

        // Particles at end
        spawnTeleportParticles(endLoc, player.getWorld());

        // Sound
        endLoc.getWorld().playSound(endLoc, Sound.ENTITY_ENDER_PEARL_THROW, SoundCategory.PLAYERS, 1.0f, 1.0f);

        // Reports the distance moved, which is shorter when a nearer fallback point was used.
        player.sendMessage(Component.text("Flash Step! ").color(NamedTextColor.AQUA)
                .append(Component.text("Teleported " + Math.round(startLoc.distance(endLoc)) + " blocks")
                        .color(NamedTextColor.GREEN))
                .append(Component.text(" -" + (int) getQiCost() + " Qi").color(NamedTextColor.GRAY)));

        return true;
    }

    /**
     * Check if location is safe for player to stand
     */
    private boolean isSafeLocation(Location loc) {
        if (loc == null) return false;

        World world = loc.getWorld();
        if (world == null) return false;

        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        // Check height is within world bounds
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return false;

        // Check feet and head space are not solid
        return !world.getBlockAt(x, y, z).getType().isSolid() &&
               !world.getBlockAt(x, y + 1, z).getType().isSolid();
    }

    /**
     * Find safe location by searching in direction
     */
    private Location findSafeLocation(Location startLoc, Vector direction, int maxDistance) {
        // If maxDistance is 0 or negative, the loop never runs and null is returned.
        for (int i = 1; i <= maxDistance; i++) {
            Location checkLoc = startLoc.clone().add(direction.clone().multiply(i));
            checkLoc.setY(getTargetY(startLoc, checkLoc));

            if (isSafeLocation(checkLoc)) {
                return checkLoc;
            }
        }
        return null;
    }

    /**
     * Under open sky, one block above the highest block in the target's column, so the step follows
     * the ground up or down a hill. Under a roof, in a cave or below the Nether ceiling, the caster's
     * own height, so the step stays below that ceiling.
     */
    private double getTargetY(Location startLoc, Location loc) {
        World world = startLoc.getWorld();
        if (world.getHighestBlockYAt(startLoc.getBlockX(), startLoc.getBlockZ()) < startLoc.getY()) {
            return world.getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()) + 1;
        }
        return startLoc.getY();
    }

    /**
     * Spawn teleport particle effect
     */
    private void spawnTeleportParticles(Location loc, World world) {
        // Cyan dust particles
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.5f);

        // Each call spawns 1 particle with no offset, so all 10 stack at a single point half a
        // block up.
        for (int i = 0; i < 10; i++) {
            world.spawnParticle(
                    Particle.REDSTONE,
                    loc.clone().add(0, 0.5, 0),
                    1,
                    dust
            );
        }

        // Burst effect
        world.spawnParticle(Particle.WATER_SPLASH, loc.clone().add(0, 0.5, 0), 5, 0.2, 0.5, 0.2);
        // Spawned at foot level, unlike the raised dust and splash particles.
        world.spawnParticle(Particle.PORTAL, loc, 10, 0.3, 0.5, 0.3);
    }
}
