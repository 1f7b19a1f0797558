/*
 * Grants the caster two seconds of damage immunity. execute adds the player's UUID to a static
 * set, a one-off task removes it 40 ticks later, and a repeating task draws gold dust and totem
 * particles every 2 ticks until it finds the UUID gone. The class is also a Listener whose
 * onPlayerDamage cancels damage for any player in the set. That only takes effect once an instance
 * is registered as a listener. The set is shared by all instances and can be read through
 * isInvincible.
 */
package dev.daopath.system.skill.skills;

import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.Skill;
import dev.daopath.system.skill.SkillManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Celestial Body - Invincibility for 2 seconds
 */
public class CelestialBody extends Skill implements Listener {

    /**
     * Static, so the listener instance, the scheduled tasks and isInvincible all see the same
     * entries, whichever CelestialBody object added them.
     */
    private static final Set<UUID> invinciblePlayers = new HashSet<>();

    public CelestialBody() {
        super(
            "celestial_body",
            "Celestial Body",
            "Invincibility 2 detik",
            100.0,
            30000, // 30 seconds
            Realm.CELESTIAL,
            1
        );
    }

    @Override
    public boolean execute(Player player) {
        Location loc = player.getLocation();
        World world = player.getWorld();

        // Initial effect
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, SoundCategory.PLAYERS, 1.0f, 0.5f);

        // Add to invincible set
        invinciblePlayers.add(player.getUniqueId());

        // Particle effect around player
        startCelestialEffect(player);

        // Send message
        player.sendMessage(Component.text("Celestial Body activated! ").color(NamedTextColor.LIGHT_PURPLE)
                .append(Component.text("INVINCIBLE for 2 seconds!").color(NamedTextColor.GOLD))
                .append(Component.text(" -" + (int) getQiCost() + " Qi").color(NamedTextColor.GRAY)));

        // Remove invincibility after 2 seconds (40 ticks)
        Bukkit.getScheduler().runTaskLater(SkillManager.getInstance().getPlugin(), () -> {
            // A second cast before this runs only re-adds the same UUID, and the first cast's task
            // still removes it, so a recast does not extend the two seconds.
            invinciblePlayers.remove(player.getUniqueId());
            player.sendMessage(Component.text("Celestial Body expired!").color(NamedTextColor.GRAY));
        }, 40L);

        return true;
    }

    /**
     * Celestial particle effect around player
     */
    private void startCelestialEffect(Player player) {
        Bukkit.getScheduler()
                .runTaskTimer(SkillManager.getInstance().getPlugin(), task -> {
                    // The effect has no end time of its own. It stops on the first run after the
                    // expiry task removes the UUID, which is about 20 runs at 2-tick intervals.
                    if (!invinciblePlayers.contains(player.getUniqueId())) {
                        // Stop the repeating effect once invincibility ends
                        task.cancel();
                        return;
                    }

                    Location loc = player.getLocation();
                    World world = player.getWorld();

                    // Vertical column of particles
                    for (double y = 0; y < 2; y += 0.5) {
                        Particle.DustOptions dust = new Particle.DustOptions(
                                Color.fromRGB(255, 215, 0), // Gold
                                1.5f
                        );
                        world.spawnParticle(
                                Particle.REDSTONE,
                                loc.clone().add(0, y, 0),
                                2, 0.3, 0.3, 0.3,
                                dust
                        );
                    }

                    // Star effect
                    world.spawnParticle(
                            Particle.TOTEM,
                            loc.clone().add(0, 1, 0),
                            3, 0.3, 0.5, 0.3
                    );
                }, 0L, 2L); // Every 2 ticks
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();

        // Every damage cause is cancelled, and each blocked event sends its own message, so
        // repeated hits such as fire ticks send one message per event.
        if (invinciblePlayers.contains(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(Component.text("Celestial Body blocked the damage!").color(NamedTextColor.GOLD));
        }
    }

    /**
     * Check if player is invincible
     */
    public static boolean isInvincible(UUID playerId) {
        return invinciblePlayers.contains(playerId);
    }
}
