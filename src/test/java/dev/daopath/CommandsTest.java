/*
 * Drives the three commands through a test server: tests join players, send command lines and read
 * back the plain text sent to them. They set a record's state directly, then check both the
 * messages and the record. The tribulation tests advance server ticks to reach the delayed success
 * callback.
 */
package dev.daopath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.realm.Realm;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /cultivate, /breakthrough and /daopath. */
class CommandsTest extends PluginTestBase {

    @Test
    void cultivateShowsStatusAndBeginsAgainAfterTheRecordIsGone() {
        Player cora = join("Cora");
        List<String> told = say(cora, "/cultivate");
        // A fresh Mortal holds 50 of 110 Qi, which is where 45.5% comes from.
        assertTrue(told.contains("Realm: Mortal | Level: 1 | Qi: 50/110 (45.5%)"), told.toString());
        assertTrue(told.contains("Experience: 0/100"));
        assertTrue(told.contains("Breakthrough: 0/1000 (0.0%)"));

        // Removing the record makes the next /cultivate take the begin path instead of the status
        // path.
        plugin.getCultivatorManager().resetPlayer(cora.getUniqueId());
        told = say(cora, "/cultivate");
        assertTrue(told.get(0).startsWith("Your cultivation journey begins!"), told.toString());
        assertEquals(Realm.MORTAL, data(cora).getRealm());
    }

    @Test
    void cultivateRefusesConsoleAndUnknownArgumentsAndCompletesInfo() {
        assertEquals(List.of("This command can only be used by players."), say(server.getConsole(), "/cultivate"));
        Player cora = join("Cora2");
        assertEquals(List.of("Usage: /cultivate [info]"), say(cora, "/cultivate grow"));
        assertEquals(List.of("info"), server.tabComplete(cora, "/cultivate "));
    }

    /**
     * Meets all three conditions: level 10, full Qi, and progress equal to the threshold of the
     * realm being entered.
     */
    private CultivatorData readyToBreakThrough(Player player, Realm realm) {
        CultivatorData data = data(player);
        data.setRealmAndLevel(realm, 10);
        data.setQi(data.getMaxQi());
        data.setQiThresholdProgress(realm.getNextRealm().getQiThreshold());
        return data;
    }

    @Test
    void mortalBreaksThroughToQiCondensation() {
        Player brea = join("Brea");
        CultivatorData data = readyToBreakThrough(brea, Realm.MORTAL);
        assertTrue(say(brea, "/cultivate").contains("You are ready to break through! Use /breakthrough"));

        List<String> told = say(brea, "/breakthrough");
        assertEquals(Realm.QI_CONDENSATION, data.getRealm());
        assertEquals(1, data.getLevel());
        assertTrue(told.contains("New skills unlocked: Qi Blast"), told.toString());
        assertTrue(told.contains("[title] BREAKTHROUGH! / You have advanced to Qi Condensation!"));
        // The new skill is bound to the right-click slot by the breakthrough itself.
        assertEquals("qi_blast", data.getSkillBinding("right"));
        assertTrue(data.hasSkill("qi_blast"));
    }

    @Test
    void unmetRequirementsAreRefusedWithTheirReasonAndInfoChangesNothing() {
        Player brea = join("Brea2");
        CultivatorData data = data(brea);
        data.setLevel(10);
        // Level and progress are met but Qi stays at 50, below 90% of a 200 max, so exactly one
        // reason is listed.
        data.setQiThresholdProgress(1000);

        List<String> told = say(brea, "/breakthrough");
        assertEquals(List.of("You cannot break through to Qi Condensation yet:", "\u2718 Qi: 50/180 (90% of max)"), told);
        assertEquals(Realm.MORTAL, data.getRealm());

        // Info lists all three lines, the met ones with a check, and leaves the realm as it was.
        told = say(brea, "/breakthrough info");
        assertEquals(List.of("Next realm: Qi Condensation", "\u2714 Level: 10/10", "\u2718 Qi: 50/180 (90% of max)",
                "\u2714 Breakthrough progress: 1000/1000"), told);

        // Transcendent has no next realm, so the attempt stops before the conditions are checked.
        data.setRealmAndLevel(Realm.TRANSCENDENT, 10);
        assertEquals(List.of("You have reached the highest realm: Transcendent"), say(brea, "/breakthrough"));
    }

    @Test
    void nascentSoulComesOnlyAfterTheTribulation() {
        Player nia = join("Nia");
        CultivatorData data = readyToBreakThrough(nia, Realm.CORE_FORMATION);
        // Core Formation to Nascent Soul needs a tribulation, so the realm stays put for now and a
        // second attempt is refused.
        say(nia, "/breakthrough");
        assertEquals(Realm.CORE_FORMATION, data.getRealm());
        assertTrue(say(nia, "/breakthrough").contains("You are already facing a tribulation!"));

        // Out of the strikes' reach (1 to 4 blocks from where the tribulation began).
        nia.teleport(nia.getLocation().add(30, 0, 0));
        // The success callback fires on the 140th tick; one tick earlier the realm has not
        // changed.
        server.tick(139);
        assertEquals(Realm.CORE_FORMATION, data.getRealm());
        server.tick(1);
        assertEquals(Realm.NASCENT_SOUL, data.getRealm());
        // Only the look of lightning: the strikes' damage is the tribulation's own.
        assertEquals(3, server.getWorld().takeRecords().get("lightning effect"));
        assertTrue(data.hasSkill("soul_fire"));
    }

    @Test
    void quittingDuringTheTribulationEndsIt() {
        Player nia = join("Nia2");
        readyToBreakThrough(nia, Realm.CORE_FORMATION);
        say(nia, "/breakthrough");
        // Quitting mid-tribulation and then letting its full length pass must leave nothing
        // behind.
        server.quit(nia);
        server.tick(140);

        Player back = join("Nia2");
        CultivatorData data = readyToBreakThrough(back, Realm.CORE_FORMATION);
        // The rejoined player can start a new tribulation, and the realm again waits for it.
        assertFalse(say(back, "/breakthrough").contains("You are already facing a tribulation!"));
        assertEquals(Realm.CORE_FORMATION, data.getRealm());
    }

    @Test
    void adminSetsRealmAddsExperienceAndResets() {
        server.setOp("Ada", true);
        Player ada = join("Ada");
        Player tom = join("Tom");

        // A realm name with a space plus a trailing level, resolved by the second try in setRealm.
        say(ada, "/daopath setrealm Tom Core Formation 3");
        assertTrue(say(ada, "/daopath info Tom").contains("Realm: Core Formation | Level: 3 | Qi: 50/3250 (1.5%)"));
        assertTrue(data(tom).hasSkill("flash_step"));

        // 350 experience at level 3 gives one level-up with 50 left over, measured against 400 for
        // level 4.
        assertEquals(List.of("Gave Tom 350 experience: now level 4 with 50/400."), say(ada, "/daopath addxp Tom 350"));
        say(ada, "/daopath setlevel Tom 7");
        assertEquals(7, data(tom).getLevel());
        // The console has the permission; only Ada and Tom are loaded in this test.
        assertEquals(List.of("Cultivators loaded: 2"), say(server.getConsole(), "/daopath info"));

        say(ada, "/daopath reset Tom");
        assertEquals(Realm.MORTAL, data(tom).getRealm());
        assertFalse(data(tom).hasSkill("flash_step"));
    }

    @Test
    void adminMistakesAreRefusedAndChangeNothing() {
        Player tom = join("Tom2");
        // Tom2 is not an operator, so even a well-formed command is refused.
        assertEquals(List.of("You don't have permission to use this command."),
                say(tom, "/daopath setrealm Tom2 NASCENT_SOUL"));
        assertEquals(Realm.MORTAL, data(tom).getRealm());

        var console = server.getConsole();
        // Each mistake yields exactly one line, and the checks below show the record untouched.
        assertEquals(List.of("Unknown realm: Heavenly Gate"), say(console, "/daopath setrealm Tom2 Heavenly Gate"));
        assertEquals(List.of("Not a number: x"), say(console, "/daopath setrealm Tom2 NASCENT_SOUL x"));
        assertEquals(List.of("Not a number: ten"), say(console, "/daopath setlevel Tom2 ten"));
        assertEquals(List.of("Player not online: Nobody"), say(console, "/daopath addxp Nobody 5"));
        assertTrue(say(console, "/daopath").get(0).startsWith("Usage: /daopath <reload|info|"));
        assertTrue(say(console, "/daopath fly").get(0).startsWith("Usage: /daopath"));
        assertEquals(Realm.MORTAL, data(tom).getRealm());
        assertEquals(1, data(tom).getLevel());
        assertEquals(0, data(tom).getExperience());
    }

    @Test
    void adminReloadPicksUpAnEditedConfig() throws Exception {
        Player rae = join("Rae");
        assertFalse(say(rae, "/flight").contains("You are now flying!"));

        // Lowers a requirement in the config file on disk, so /flight only works once reload has
        // re-read it.
        editConfig("realm-required: 5", "realm-required: 0");
        say(server.getConsole(), "/daopath reload");
        assertTrue(say(rae, "/flight").contains("You are now flying!"));
    }

    @Test
    void adminTabCompletesSubcommandsPlayersAndRealms() {
        Player ada = join("Ada3");
        assertEquals(List.of("reload", "info", "setrealm", "setlevel", "addxp", "reset"),
                server.tabComplete(ada, "/daopath "));
        assertEquals(List.of("Ada3"), server.tabComplete(ada, "/daopath info "));
        List<String> realms = server.tabComplete(ada, "/daopath setrealm Ada3 ");
        // One completion per Realm constant.
        assertEquals(10, realms.size());
        assertTrue(realms.contains("CORE_FORMATION"));
    }
}
