/*
 * Runs the /skill subcommands through say() and checks their replies and the bindings kept in
 * CultivatorData, then tab completion, then the sneak-click and double-sneak triggers through the
 * server's click and sneak events. The realm given to cultivator() decides which skills a player
 * has unlocked, and most checks depend on that.
 */
package dev.daopath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.system.realm.Realm;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /skill and the sneak-click and double-sneak triggers. */
class SkillCommandTest extends PluginTestBase {

    @Test
    void listsAllAndInfo() {
        Player mortal = join("Mort");
        assertTrue(say(mortal, "/skill list").contains("No skills available yet."));
        // A player who only joined still sees 11 bullet lines from /skill all, so it lists every
        // skill whether unlocked or not; lines are counted by their leading bullet.
        assertEquals(11, say(mortal, "/skill all").stream().filter(line -> line.startsWith("\u2022 ")).count());

        Player adept = cultivator("Adept", Realm.FOUNDATION_BUILDING);
        List<String> list = say(adept, "/skill list");
        assertTrue(list.contains("\u2022 Qi Shield | Qi: 30 | CD: 8s"), list.toString());
        // Foundation Building unlocks Qi Shield but not Qi Lance, which comes with Core Formation.
        assertFalse(list.contains("\u2022 Qi Lance | Qi: 35 | CD: 8s"));

        List<String> info = say(adept, "/skill info stone_skin");
        assertTrue(info.contains("Qi Cost: 40"));
        assertTrue(info.contains("Status: UNLOCKED"));
        assertTrue(say(adept, "/skill info soul_fire").contains("Status: LOCKED"));
        assertEquals(List.of("Unknown skill: fireball"), say(adept, "/skill info fireball"));
    }

    @Test
    void bindsShowsAndUnbindsBySkillAndBySlot() {
        Player binder = cultivator("Binder", Realm.CORE_FORMATION);
        assertEquals("Bound Qi Lance to Right Click", say(binder, "/skill bind right qi_lance").get(0));
        assertTrue(say(binder, "/skill bindings").contains("Right Click: Qi Lance"));

        List<String> told = say(binder, "/skill unbind qi_lance");
        // Unbinding by skill id resets the slot that held it to its default, here Right Click back
        // to qi_blast.
        assertTrue(told.contains("Slot reset to default: Qi Blast"));
        assertEquals("qi_blast", data(binder).getSkillBinding("right"));

        // Unbinding by slot name clears the slot outright, leaving no binding and no Left Click
        // line, unlike the reset by skill id above.
        say(binder, "/skill unbind left");
        assertNull(data(binder).getSkillBinding("left"));
        assertFalse(say(binder, "/skill bindings").stream().anyMatch(line -> line.startsWith("Left Click")));
    }

    @Test
    void refusesUnknownOrLockedSkillsBadSlotsAndMissingArguments() {
        Player novice = cultivator("Novice2", Realm.QI_CONDENSATION);
        assertEquals("Unknown skill: fireball", say(novice, "/skill bind right fireball").get(0));
        // qi_lance exists but is locked at Qi Condensation, so it gets a different refusal from
        // the unknown fireball.
        assertEquals("You don't have this skill unlocked!", say(novice, "/skill bind right qi_lance").get(0));
        assertEquals(List.of("Invalid slot! Use: left, right, or double"), say(novice, "/skill bind middle qi_blast"));
        assertEquals("Usage: /skill bind <slot> <skill_id>", say(novice, "/skill bind right").get(0));
        assertEquals(List.of("Usage: /skill use <skill_id>"), say(novice, "/skill use"));
        assertEquals(List.of("Usage: /skill info <skill_id>"), say(novice, "/skill info"));
        assertTrue(say(novice, "/skill dance").get(0).startsWith("Unknown subcommand."));
        // The left slot still holds its default after all the refusals, so none of them changed a
        // binding.
        assertEquals("qi_shield", data(novice).getSkillBinding("left"));
    }

    @Test
    void tabCompletesSubcommandsSlotsAndUnlockedSkills() {
        Player tabby = cultivator("Tabby", Realm.FOUNDATION_BUILDING);
        assertEquals(List.of("list", "all", "use", "info", "bind", "bindings", "unbind"), server.tabComplete(tabby, "/skill "));
        assertEquals(List.of("left", "right", "double"), server.tabComplete(tabby, "/skill bind "));
        List<String> unlocked = server.tabComplete(tabby, "/skill bind left ");
        // Bind completion offers only the three skills unlocked at Foundation Building, while use
        // completion offers all 11.
        assertEquals(3, unlocked.size());
        assertTrue(unlocked.containsAll(List.of("qi_blast", "qi_shield", "stone_skin")));
        assertEquals(11, server.tabComplete(tabby, "/skill use ").size());
    }

    @Test
    void sneakClicksAndDoubleSneakFireTheBoundSkillsButNotWhileHoldingABlock() {
        Player clicker = cultivator("Clicker", Realm.CORE_FORMATION);
        clicker.getReceived().clear();
        server.click(clicker, Action.RIGHT_CLICK_AIR);
        assertTrue(clicker.getReceived().isEmpty(), "not sneaking");

        server.sneak(clicker, true);
        // While sneaking, a right click on a block fires the right slot's default, Qi Blast, and
        // the event is cancelled.
        PlayerInteractEvent right = server.click(clicker, Action.RIGHT_CLICK_BLOCK);
        assertTrue(right.isCancelled());
        assertTrue(clicker.getReceived().contains("Used skill: Qi Blast"));
        // A second firing from the same click, through the off hand's event, would report a
        // cooldown, so no such line may appear.
        assertTrue(clicker.getReceived().stream().noneMatch(line -> line.startsWith("Cooldown")), "the off hand's event");
        server.click(clicker, Action.LEFT_CLICK_AIR);
        assertTrue(clicker.getReceived().contains("Used skill: Qi Shield"));

        server.sneak(clicker, false);
        // Releasing and pressing sneak again counts as a double sneak, firing Flash Step from the
        // double slot and moving the player from z 0.5 to 5.5.
        server.sneak(clicker, true);
        assertTrue(clicker.getReceived().contains("Used skill: Flash Step"));
        assertEquals(5.5, clicker.getLocation().getZ(), 1e-9);

        Player builder = cultivator("Builder", Realm.QI_CONDENSATION);
        builder.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        server.sneak(builder, true);
        builder.getReceived().clear();
        // With stone in the main hand, the sneaking right click goes through uncancelled and fires
        // nothing.
        assertFalse(server.click(builder, Action.RIGHT_CLICK_BLOCK).isCancelled());
        assertTrue(builder.getReceived().isEmpty());
    }
}
