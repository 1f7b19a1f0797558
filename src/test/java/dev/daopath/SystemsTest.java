/*
 * Checks the plugin's timed and event-driven systems on joined players: per-tick Qi regeneration
 * and the action bar, XP from mob kills and level ups, realm-scaled combat damage, Qi-fuelled
 * flight, realm potion effects and the particle aura. Results are read after server.tick() for
 * timers, or right after a kill, hit or command. Two tests first edit config.yml and restart the
 * plugin.
 */
package dev.daopath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.realm.Realm;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

/** Qi regeneration, mob-kill XP, realm combat, flight, potion effects and the aura. */
class SystemsTest extends PluginTestBase {

    @Test
    void qiRegeneratesEachTickByRealmAndLevelAndShowsOnTheActionBar() {
        Player mortal = join("Regen1");
        Player builder = join("Regen2");
        data(builder).setRealmAndLevel(Realm.FOUNDATION_BUILDING, 5);
        data(builder).setQi(0);

        // A mortal at level 1 gains 1.0 + 0 + 0.05 = 1.05 over these 20 ticks, from 50 to 51.05;
        // Foundation Building (tier 2) at level 5 gains 1.0 + 3.0 + 0.25 = 4.25 from zero.
        server.tick(20);
        // (base 1.0 + tier * 1.5 + level * 0.05) per second, in twentieths each tick
        assertEquals(51.05, data(mortal).getQi(), 1e-9);
        // Threshold progress grows by the same amount as the regenerated Qi.
        assertEquals(1.05, data(mortal).getQiThresholdProgress(), 1e-9);
        assertEquals(4.25, data(builder).getQi(), 1e-9);
        assertEquals(4.25, data(builder).getQiThresholdProgress(), 1e-9);
        // The bar shows Qi as a whole number over the level-1 maximum of 110.
        assertTrue(mortal.getLastActionBar().endsWith(" 51/110"), mortal.getLastActionBar());
    }

    @Test
    void killsGiveExperienceLevelsAndTheMessage() {
        Player hunter = join("Hunter");
        spawn(EntityType.ZOMBIE, 3, 3).die(hunter);
        assertEquals(10, data(hunter).getExperience());
        assertTrue(hunter.getReceived().contains("+10 XP dari Zombie"));

        data(hunter).setExperience(95);
        spawn(EntityType.CAMEL, 3, 3).die(hunter);
        assertEquals(2, data(hunter).getLevel());
        // Level 1 needs 100 XP: 95 plus the camel's 10 makes 105, leaving 5 after the level up.
        assertEquals(5, data(hunter).getExperience());
        assertTrue(hunter.getReceived().contains(" LEVEL UP! Level 2"));

        // A death with no killer gives no XP to anyone.
        spawn(EntityType.ZOMBIE, 3, 3).die(null);
        assertEquals(5, data(hunter).getExperience());
    }

    @Test
    void theXpMessageFollowsTheConfig() throws Exception {
        editConfig("show-xp-message: true", "show-xp-message: false");
        restart();
        Player quiet = join("Quiet");
        quiet.getReceived().clear();
        spawn(EntityType.WITCH, 3, 3).die(quiet);
        // With the message turned off, the witch's 25 XP are still granted.
        assertEquals(25, data(quiet).getExperience());
        assertTrue(quiet.getReceived().isEmpty(), quiet.getReceived().toString());
    }

    /** The attacker's damage, doubled when the attacker was told of a critical hit. */
    private double hit(Player attacker, LivingEntity victim, double base) {
        attacker.getReceived().clear();
        double before = victim.getHealth();
        // Whatever amount is passed, the victim loses the plugin's realm-based damage, which is
        // what base is compared with.
        victim.damage(1, attacker);
        boolean critical = attacker.getReceived().contains("CRITICAL HIT! 2x damage!");
        assertEquals(base * (critical ? 2 : 1), before - victim.getHealth(), 1e-9);
        return before - victim.getHealth();
    }

    @Test
    void realmsRaiseAnAttackersDamageAndLowerAVictimsOnce() throws Exception {
        // Base 1, so that even a critical hit leaves the 20-health victims alive.
        editConfig("base-damage: 5", "base-damage: 1");
        restart();
        Player core = join("Striker");
        data(core).setRealmAndLevel(Realm.CORE_FORMATION, 1);
        // Core Formation is tier 3, so the hit is 1 + 3 * 2 = 7, or 14 on a critical hit.
        hit(core, spawn(EntityType.COW, 3, 3), 1 + 3 * 2);

        Player a = join("Duelist1");
        Player b = join("Duelist2");
        data(a).setRealmAndLevel(Realm.NASCENT_SOUL, 1);
        data(b).setRealmAndLevel(Realm.NASCENT_SOUL, 1);
        // Nascent Soul (tier 4) hits for 9, and a Nascent Soul victim takes 20% less: 7.2.
        hit(a, b, (1 + 4 * 2) * 0.8);

        Player c = join("Victim");
        data(c).setRealmAndLevel(Realm.NASCENT_SOUL, 1);
        c.damage(10, spawn(EntityType.ZOMBIE, 3, 3));
        // A zombie's 10 is cut by 20% to 8 only once, leaving 12 of 20.
        assertEquals(12, c.getHealth(), 1e-9);
    }

    @Test
    void flightNeedsTierFiveDrainsQiAndEndsWhenQiRunsOut() {
        Player low = cultivator("Grounded", Realm.NASCENT_SOUL);
        assertEquals(List.of("You need to reach realm tier 5 to fly!"), say(low, "/flight"));
        assertFalse(low.isFlying());

        Player flyer = cultivator("Flyer", Realm.SPIRIT_TRANSFORMATION);
        assertTrue(say(flyer, "/flight").contains("You are now flying!"));
        assertTrue(flyer.isFlying());
        assertEquals(0.1f, flyer.getFlySpeed(), 1e-6);
        CultivatorData data = data(flyer);
        data.setQi(100);
        server.tick(1);
        // Within one tick, Spirit Transformation (tier 5) regenerates 8.55 / 20 = 0.4275 Qi and
        // flight takes 10.
        assertEquals(100 + (1 + 5 * 1.5 + 0.05) / 20 - 10, data.getQi(), 1e-9);

        data.setQi(0);
        server.tick(20);
        // With no Qi, flight is switched off within a second and the player is told.
        assertFalse(flyer.isFlying());
        assertTrue(flyer.getReceived().contains("Qi insufficient! Flight disabled."));

        Player celestial = cultivator("Skyward", Realm.CELESTIAL);
        say(celestial, "/flight");
        // Celestial flies faster than Spirit Transformation, 0.15 against 0.1.
        assertEquals(0.15f, celestial.getFlySpeed(), 1e-6);
        // A second /flight toggles flight off and also withdraws the permission to fly.
        assertTrue(say(celestial, "/flight").contains("✦ Flight disabled! ✦"));
        assertFalse(celestial.getAllowFlight());
    }

    private Set<String> effects(Player player) {
        return player.getActivePotionEffects().stream().map(effect -> effect.getType().getName()).collect(Collectors.toSet());
    }

    @Test
    void realmPotionEffectsComeOnJoinRefreshOnTheTimerAndClearOnStop() {
        Player player = join("Potion");
        assertEquals(Set.of("SPEED"), effects(player));

        data(player).setRealmAndLevel(Realm.TRANSCENDENT, 1);
        // One tick is enough for the Transcendent set, with Absorption at amplifier 2.
        server.tick(1);
        assertEquals(Set.of("SPEED", "JUMP", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "NIGHT_VISION", "REGENERATION",
                "ABSORPTION"), effects(player));
        PotionEffect absorption = player.getActivePotionEffects().stream()
                .filter(effect -> effect.getType().getName().equals("ABSORPTION")).findFirst().orElseThrow();
        assertEquals(2, absorption.getAmplifier());

        data(player).setRealmAndLevel(Realm.NASCENT_SOUL, 1);
        server.tick(100);
        // After 100 ticks the set matches Nascent Soul: effects it lacks are removed and Water
        // Breathing is added.
        assertEquals(Set.of("SPEED", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING"), effects(player));

        server.disable();
        // Disabling the plugin removes every effect it gave.
        assertTrue(player.getActivePotionEffects().isEmpty());
    }

    @Test
    void theAuraDrawsTheConfiguredParticlesFromTierOneOnly() {
        join("Plain");
        server.tick(1);
        assertNull(server.getWorld().takeRecords().get("particle FLAME"));

        Player glowing = join("Glowing");
        data(glowing).setRealmAndLevel(Realm.QI_CONDENSATION, 1);
        server.tick(10);
        Map<String, Integer> drawn = server.getWorld().takeRecords();
        // One Qi Condensation player over 10 ticks gives three FLAME records, while the mortal
        // gave none.
        assertEquals(3, drawn.get("particle FLAME"), drawn.toString());
    }
}
