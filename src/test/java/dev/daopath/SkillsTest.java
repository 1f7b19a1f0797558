/*
 * Casts each skill with /skill use by a player at a realm that unlocks it, then checks the effect
 * on the world: mobs hurt by projectiles or area damage, damage absorbed or reduced on the caster,
 * teleport destinations, lightning, Qi spent and cooldowns. Projectiles need server.tick() to
 * travel and timed effects need ticks to expire, while instant skills are checked right after the
 * command. Two tests override World methods inline to shape the terrain that the teleports search.
 */
package dev.daopath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.qi.QiSystem;
import dev.daopath.system.realm.Realm;
import dev.daopath.system.skill.skills.QiBlast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Each skill through /skill use at its realm; players stand at (0.5, 64, 0.5) facing +z. */
class SkillsTest extends PluginTestBase {

    /**
     * Mobs spawn with 20 health here, so anything below that, or dead, has been hit.
     */
    private boolean hurt(LivingEntity entity) {
        return entity.isDead() || entity.getHealth() < 20;
    }

    @Test
    void qiBlastHitsTheMobAheadAndQiLancePiercesSeveral() throws Exception {
        Player blaster = cultivator("Blaster", Realm.QI_CONDENSATION);
        LivingEntity target = spawn(EntityType.ZOMBIE, 0.5, 6.5);
        assertTrue(say(blaster, "/skill use qi_blast").contains("Used skill: Qi Blast"));
        // The blast is a moving projectile, so the zombie six blocks ahead is only hit after a few
        // ticks.
        server.tick(3);
        assertTrue(hurt(target));

        // A blast that hits nothing leaves no entry behind once it despawns.
        blaster.teleport(new Location(server.getWorld(), 40.5, 64, 0.5, 0, -30));
        // Pitch -30 aims the second blast upward from an empty spot, so it can only expire; the
        // cooldown is cleared so that the cast is not refused.
        QiSystem.getInstance().clearCooldown(blaster.getUniqueId(), "qi_blast");
        say(blaster, "/skill use qi_blast");
        server.tick(60);
        // Reads the tracker's private static map by reflection; after 60 ticks an empty map shows
        // that a blast which expires without hitting is removed too.
        Field blasts = QiBlast.QiBlastProjectileTracker.class.getDeclaredField("projectileData");
        blasts.setAccessible(true);
        assertTrue(((Map<?, ?>) blasts.get(null)).isEmpty());

        Player lancer = cultivator("Lancer", Realm.CORE_FORMATION);
        lancer.teleport(new Location(server.getWorld(), 20.5, 64, 0.5));
        List<LivingEntity> row = List.of(spawn(EntityType.ZOMBIE, 20.5, 5.5), spawn(EntityType.SKELETON, 20.5, 9.5),
                spawn(EntityType.PIG, 20.5, 13.5));
        say(lancer, "/skill use qi_lance");
        server.tick(5);
        // All three mobs in the row at z 5.5, 9.5 and 13.5 are hurt, so the lance does not stop at
        // the first.
        row.forEach(mob -> assertTrue(hurt(mob), mob.toString()));
    }

    @Test
    void shieldsAbsorbThenBreakAndStoneSkinHalves() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 3, 3);

        Player qi = cultivator("Shielded", Realm.FOUNDATION_BUILDING);
        say(qi, "/skill use qi_shield");
        qi.damage(30, zombie);
        assertEquals(20, qi.getHealth());
        // The 30 damage becomes 27 after Foundation Building's 10% reduction, all absorbed by a
        // 50-point shield, leaving 23.
        assertTrue(qi.getReceived().get(qi.getReceived().size() - 1).startsWith("Blocked! Shield: 23 remaining"));
        qi.damage(35, zombie); // 31.5 after the realm's 10% reduction, 8.5 past the shield
        assertEquals(11.5, qi.getHealth(), 1e-9);

        Player spirit = cultivator("Spirited", Realm.SPIRIT_TRANSFORMATION);
        say(spirit, "/skill use spirit_shield");
        spirit.damage(80, zombie); // 60 after 25%
        assertEquals(20, spirit.getHealth());
        // The 100-point spirit shield took 60, so 40 remain and 5 of the next 45 reach the player.
        spirit.damage(60, zombie); // 45: 5 past the 40 left
        assertEquals(15, spirit.getHealth(), 1e-9);

        Player stone = cultivator("Stony", Realm.FOUNDATION_BUILDING);
        say(stone, "/skill use stone_skin");
        stone.damage(10, zombie); // 9 after 10%, halved
        // 9 halved is 4.5, so health falls from 20 to 15.5.
        assertEquals(15.5, stone.getHealth(), 1e-9);
    }

    @Test
    void celestialBodyBlocksAllDamageForTwoSeconds() {
        Player body = cultivator("Celeste", Realm.CELESTIAL);
        say(body, "/skill use celestial_body");
        body.damage(10);
        assertEquals(20, body.getHealth());
        // 40 ticks are two seconds; after them, damage lands again.
        server.tick(40);
        body.damage(10);
        assertTrue(body.getHealth() < 20);
    }

    @Test
    void flashStepAndVoidStepTeleportToSafeGround() {
        Player flash = cultivator("Flash", Realm.CORE_FORMATION);
        say(flash, "/skill use flash_step");
        // Flash Step moves five blocks along +z and keeps the player on the ground at y 64.
        assertEquals(5.5, flash.getLocation().getZ(), 1e-9);
        assertEquals(64, flash.getLocation().getY(), 1e-9);

        Player voider = cultivator("Voider", Realm.IMMORTAL);
        Location start = voider.getLocation();
        say(voider, "/skill use void_step");
        double moved = Math.hypot(voider.getLocation().getX() - start.getX(), voider.getLocation().getZ() - start.getZ());
        // Void Step's horizontal move is checked only as a range, at least 10 and below 20 blocks.
        assertTrue(moved >= 10 && moved < 20, "moved " + moved);
        assertEquals(64, voider.getLocation().getY(), 1e-9);

        // In a cave two blocks high at y 56, under eight blocks of rock, both stay in the cave.
        World cave = new World(StandInServer.GROUND_Y) {
            @Override
            public Material getMaterialAt(int y) {
                // Only y is tested, so the cave is a two-block air layer spanning every x and z,
                // with everything else taken from the base world.
                return y == 56 || y == 57 ? Material.AIR : super.getMaterialAt(y);
            }
        };
        // Both skills were cast moments before, so their cooldowns would refuse the casts in the
        // cave.
        QiSystem.getInstance().clearAllCooldowns(flash.getUniqueId());
        QiSystem.getInstance().clearAllCooldowns(voider.getUniqueId());
        flash.teleport(new Location(cave, 0.5, 56, 0.5));
        voider.teleport(new Location(cave, 0.5, 56, 0.5));
        assertTrue(say(flash, "/skill use flash_step").contains("Flash Step! Teleported 5 blocks -40 Qi"));
        say(voider, "/skill use void_step");
        // Both stay at y 56 and Flash Step still covers five blocks, so neither skill climbs out
        // to the surface above the rock.
        assertEquals(56, flash.getLocation().getY(), 1e-9);
        assertEquals(5.5, flash.getLocation().getZ(), 1e-9);
        assertEquals(56, voider.getLocation().getY(), 1e-9);

        // Under open sky, with the ground three blocks higher from three blocks away, both land on it.
        World hill = new World(StandInServer.GROUND_Y) {
            @Override
            public int getHighestBlockYAt(int x, int z) {
                // Columns at squared distance 9 or more from the origin stand two blocks above
                // GROUND_Y and the rest one below: (0, 5) gives 25, raised; (0, 0) gives 0,
                // lowered.
                return x * x + z * z >= 9 ? StandInServer.GROUND_Y + 2 : StandInServer.GROUND_Y - 1;
            }

            @Override
            public Block getBlockAt(int x, int y, int z) {
                return new Block(this, x, y, z) {
                    @Override
                    public Material getType() {
                        // Block types follow the same height map, so block checks and
                        // highest-block queries agree.
                        return y <= getHighestBlockYAt(x, z) ? Material.STONE : Material.AIR;
                    }
                };
            }
        };
        QiSystem.getInstance().clearAllCooldowns(flash.getUniqueId());
        QiSystem.getInstance().clearAllCooldowns(voider.getUniqueId());
        flash.teleport(new Location(hill, 0.5, 64, 0.5));
        voider.teleport(new Location(hill, 0.5, 64, 0.5));
        assertTrue(say(flash, "/skill use flash_step").contains("Flash Step! Teleported 6 blocks -40 Qi"));
        assertTrue(say(voider, "/skill use void_step").contains("Used skill: Void Step"));
        // On the hill the flash reports 6 blocks rather than 5, and both skills set the player on
        // the raised ground at y 67.
        assertEquals(67, flash.getLocation().getY(), 1e-9);
        assertEquals(5.5, flash.getLocation().getZ(), 1e-9);
        assertEquals(67, voider.getLocation().getY(), 1e-9);
    }

    @Test
    void soulFireHitsEverythingAroundButTheCaster() {
        Player caster = cultivator("Pyre", Realm.NASCENT_SOUL);
        LivingEntity near = spawn(EntityType.ZOMBIE, 3, 3);
        LivingEntity far = spawn(EntityType.ZOMBIE, 30, 3);
        // Only the zombie about 3.5 blocks away is within reach; the one at x 30 and the caster
        // stay at full health.
        assertTrue(say(caster, "/skill use soul_fire").contains("Soul Fire activated! Hit 1 enemies for 20 damage! -50 Qi"));
        assertTrue(hurt(near));
        assertEquals(20, far.getHealth());
        assertEquals(20, caster.getHealth());
    }

    @Test
    void divineSmiteStrikesTheGroundAheadAndDamagesAroundIt() {
        Player smiter = cultivator("Smiter", Realm.DIVINE_TRANSCENDENCE);
        CultivatorData data = data(smiter);
        double fullQi = data.getQi();
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 0.5, 10.5);
        LivingEntity behind = spawn(EntityType.ZOMBIE, 0.5, -10);

        assertTrue(say(smiter, "/skill use divine_smite").contains("Divine Smite! Hit 1 enemies for 30 damage! -80 Qi"));
        assertTrue(hurt(zombie));
        assertEquals(20, behind.getHealth());
        List<Location> strikes = server.getWorld().getLightning();
        assertEquals(1, strikes.size());
        // A single strike lands at z 10.5, on the zombie ahead, and the zombie behind at z -10 is
        // untouched.
        assertEquals(10.5, strikes.get(0).getZ(), 1e-9);
        // Qi falls by exactly the 80 named in the message, and the skill's cooldown starts.
        assertEquals(fullQi - 80, data.getQi(), 1e-9);
        assertTrue(QiSystem.getInstance().hasCooldown(smiter.getUniqueId(), "divine_smite"));
    }

    @Test
    void realityBendClearsAndCountsTheRunningCooldowns() {
        Player bender = cultivator("Bender", Realm.TRANSCENDENT);
        say(bender, "/skill use qi_shield");
        say(bender, "/skill use stone_skin");
        // Only the two earlier cooldowns are counted, not reality_bend's own, and Qi Shield can be
        // cast again at once.
        assertTrue(say(bender, "/skill use reality_bend").contains("Reality Bend! Reset 2 skill cooldowns! -150 Qi"));
        assertFalse(QiSystem.getInstance().hasCooldown(bender.getUniqueId(), "qi_shield"));
        assertTrue(say(bender, "/skill use qi_shield").contains("Used skill: Qi Shield"));
    }

    @Test
    void useSkillRefusesLockedSkillsLowQiAndCooldowns() {
        Player novice = cultivator("Novice", Realm.QI_CONDENSATION);
        // The wording of this locked refusal differs from the one /skill bind gives.
        assertEquals(List.of("You have not unlocked this skill!"), say(novice, "/skill use soul_fire"));
        assertEquals(List.of("Unknown skill: fireball"), say(novice, "/skill use fireball"));

        say(novice, "/skill use qi_blast");
        assertTrue(say(novice, "/skill use qi_blast").get(0).startsWith("Cooldown: "));

        data(novice).setQi(5);
        QiSystem.getInstance().clearCooldown(novice.getUniqueId(), "qi_blast");
        assertEquals(List.of("Not enough Qi!"), say(novice, "/skill use qi_blast"));
        // A cast refused for lack of Qi deducts nothing.
        assertEquals(5, data(novice).getQi(), 1e-9);
    }
}
