/*
 * Checks the plugin's life cycle. Every command is registered and answers, and player records are
 * written as players/<uuid>.yml and survive quit, rejoin and a full restart. A player file that
 * fails to load is kept as a .yml.broken sibling with its text intact, while the player starts as
 * a Mortal.
 */
package dev.daopath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.realm.Realm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DaoPathTest extends PluginTestBase {

    @Test
    void startsAnswersEveryCommandAndSavesPlayersOnStop() {
        assertTrue(Files.exists(config()));
        Player alice = join("Alice");
        assertNotNull(data(alice));

        for (String command : List.of("/cultivate", "/breakthrough info", "/skill", "/flight", "/daopath")) {
            List<String> told = say(alice, command);
            assertFalse(told.isEmpty(), command);
            // Only checks that something other than the server's unknown-command reply came back.
            assertFalse(told.get(0).startsWith("Unknown command"), command);
        }

        server.disable();
        // Disabling the plugin must have written the player's file.
        assertTrue(Files.exists(plugin.getDataFolder().toPath().resolve("players/" + alice.getUniqueId() + ".yml")));
    }

    @Test
    void progressSkillsAndBindingsSurviveQuitJoinAndRestart() throws Exception {
        server.setOp("Bob", true);
        Player bob = join("Bob");
        say(bob, "/daopath setrealm Bob CORE_FORMATION 4");
        say(bob, "/daopath addxp Bob 50");
        say(bob, "/skill bind right qi_lance");
        // A fractional value checks that progress is saved as a double, not truncated.
        data(bob).setQiThresholdProgress(1234.5);

        server.quit(bob);
        assertSaved(join("Bob"));

        restart();
        assertSaved(server.getPlayerExact("Bob"));
        server.quit(server.getPlayerExact("Bob"));
        assertSaved(join("Bob"));
    }

    @Test
    void anUnreadablePlayerFileIsKeptAsideNotOverwritten() throws Exception {
        // A value that can't be read, then a file that isn't YAML at all.
        for (String written : List.of("realm: NASCENT_SOUL\nlevel: 7\nskillBindings: qi_blast\n",
                "realm: [NASCENT_SOUL\nlevel: 7\n")) {
            // The name varies with the content length, so each round uses a different player and
            // file.
            Player eve = join("Eve" + written.length());
            Path file = plugin.getDataFolder().toPath().resolve("players/" + eve.getUniqueId() + ".yml");
            server.quit(eve);
            // Written after the quit, so the quit's own save cannot replace it.
            Files.writeString(file, written);

            eve = join(eve.getName());
            assertEquals(Realm.MORTAL, data(eve).getRealm());
            server.quit(eve);
            assertEquals(written, Files.readString(file.resolveSibling(eve.getUniqueId() + ".yml.broken")));
        }
    }

    private void assertSaved(Player bob) {
        CultivatorData data = data(bob);
        assertEquals(Realm.CORE_FORMATION, data.getRealm());
        assertEquals(4, data.getLevel());
        assertEquals(50, data.getExperience());
        assertEquals(1234.5, data.getQiThresholdProgress(), 1e-9);
        assertTrue(data.hasSkill("flash_step"));
        assertEquals("qi_lance", data.getSkillBinding("right"));
        // The left binding is set by no command in this test, yet it must survive the same round
        // trips.
        assertEquals("qi_shield", data.getSkillBinding("left"));
    }
}
