/*
 * Each test gets a fresh StandInServer rooted in a JUnit temporary folder, with its console
 * printing into an in-memory buffer, and DaoPath is enabled on it before the test and disabled
 * after. The helpers all work through the shared plugin field. cultivator() joins a player and
 * sets realm, level and Qi through the cultivator manager. editConfig() rewrites config.yml text
 * for the next restart(). say() runs a command line and returns only what its sender was told,
 * read from the player's received list or from the console buffer.
 */
package dev.daopath;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Enables DaoPath in the stand-in server, as the README's start does, for each test. */
abstract class PluginTestBase {

    @TempDir
    Path root;
    StandInServer server;
    DaoPath plugin;
    /**
     * Shared by every console command of a test; say() resets it first so only the current
     * command's lines are read.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (DaoPath) server.enable();
    }

    @AfterEach
    void stopServer() {
        server.disable();
    }

    /**
     * Re-enables on the same server and folder, so edits written to config.yml are read; the
     * plugin field then points to the new instance.
     */
    void restart() throws Exception {
        server.disable();
        plugin = (DaoPath) server.enable();
    }

    Path config() {
        return plugin.getDataFolder().toPath().resolve("config.yml");
    }

    void editConfig(String line, String replacement) throws IOException {
        String text = Files.readString(config());
        // Fails loudly when the text is absent, so a test never runs on an unchanged config; every
        // occurrence is replaced.
        if (!text.contains(line)) throw new IllegalArgumentException(line);
        Files.writeString(config(), text.replace(line, replacement));
    }

    Player join(String name) {
        return server.join(name);
    }

    /** A joined player at the given realm, level 1, with full Qi. */
    Player cultivator(String name, Realm realm) {
        Player player = join(name);
        // The realm is set first so that getMaxQi() already reflects it when Qi is filled.
        data(player).setRealmAndLevel(realm, 1);
        data(player).setQi(data(player).getMaxQi());
        return player;
    }

    CultivatorData data(Player player) {
        return plugin.getCultivatorManager().getCultivator(player);
    }

    LivingEntity spawn(EntityType type, double x, double z) {
        return server.getWorld().spawnEntity(new Location(server.getWorld(), x, StandInServer.GROUND_Y, z), type);
    }

    /** What the sender was told while the command line ran. */
    List<String> say(CommandSender sender, String line) {
        if (sender instanceof Player player) {
            player.getReceived().clear();
            server.dispatch(player, line);
            return new ArrayList<>(player.getReceived());
        }
        output.reset();
        server.dispatch(sender, line);
        List<String> lines = new ArrayList<>();
        // Only prefixed lines are kept, with the prefix cut off: "[console] Done" becomes "Done".
        for (String printed : output.toString(StandardCharsets.UTF_8).split("\n")) {
            if (printed.startsWith("[console] ")) lines.add(printed.substring("[console] ".length()));
        }
        return lines;
    }
}
