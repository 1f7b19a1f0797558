// Stand-in for the Paper server's console: each line on standard input plays a player's part or the
// operator's, and the server ticks 20 times a second. Type "help" for the lines it takes.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

/**
 * Plays the server console: a daemon thread copies standard input lines into a queue, and the main
 * thread drains that queue between ticks, so every command runs on the same thread that ticks the
 * server. Each line is split on spaces and routed by its first word to StandInServer, the world or
 * a player looked up by exact name. Ticks are paced 50 ms apart against a running deadline. A
 * "stop" line, or the end of input, disables the server and returns from main.
 */
public final class Console {
    private static final String HELP = "join <name> | quit <name> | op <name> | <name> /<command> [args] | "
            + "console /<command> [args] | tab <name> /<command> [args] | sneak <name> on|off | "
            + "click <name> left|right | hold <name> <MATERIAL> | tp <name> x y z [yaw pitch] | "
            + "spawn <ENTITY_TYPE> x y z | hit <attacker> <target> <amount> | kill <name> <ENTITY_TYPE> | "
            + "tick <n> | show <name> | world | stop   (entities other than players are named #id)";

    private final StandInServer server;

    private Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // The log format prints the logger name, the level, the message and any throwable, as
        // "[name] LEVEL: message".
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        // The server's folder is the first argument, or "run" when none is given.
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), System.out);
        server.enable();
        System.out.println("Stand-in server ready. " + HELP);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // the end of input stops the server like "stop"
            }
            // Queuing "stop" after input ends, or after a read error, lets the main loop disable
            // the server and return.
            lines.add("stop");
        });
        // As a daemon, the reader blocked in readLine does not keep the JVM alive once main
        // returns.
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(server);
        // The deadline only ever grows by 50 ms per tick, which keeps 20 ticks a second on
        // average: a tick that runs 70 ms late gives a negative wait, so the next ticks run
        // without sleeping until the deadline is caught up.
        long nextTick = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!console.run(line.stripLeading())) {
                    server.disable();
                    return;
                }
            }
            server.tick(1);
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            // The wait is split into milliseconds and leftover nanoseconds, so 12,345,678 ns
            // sleeps 12 ms plus 345,678 ns.
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** Runs one console line; false for "stop". */
    private boolean run(String line) {
        // Blank lines and lines starting with "#" are skipped and keep the console running.
        if (line.isBlank() || line.startsWith("#")) return true;
        // Runs of spaces count as one separator, so "join   Ann " gives ["join", "Ann"].
        String[] w = line.trim().split(" +");
        // A missing word, a bad number, an unknown enum name or an offline player throws a
        // RuntimeException here; it is printed, and the line is dropped.
        try {
            switch (w[0]) {
                case "stop" -> {
                    return false;
                }
                case "help" -> System.out.println(HELP);
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "op" -> server.setOp(w[1], true);
                // The command text runs from the first '/' to the end of the line, so its
                // arguments keep their spaces.
                case "tab" -> server.tabComplete(player(w[1]), line.substring(line.indexOf('/')));
                case "sneak" -> server.sneak(player(w[1]), w[2].equals("on"));
                // Any word other than "left" counts as a right click.
                case "click" -> server.click(player(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_AIR
                        : Action.RIGHT_CLICK_AIR);
                case "hold" -> player(w[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(w[2])));
                case "tp" -> {
                    Player player = player(w[1]);
                    // Yaw and pitch are read only when both are given; otherwise both are 0.
                    player.teleport(new Location(player.getWorld(), d(w[2]), d(w[3]), d(w[4]),
                            w.length > 6 ? (float) d(w[5]) : 0, w.length > 6 ? (float) d(w[6]) : 0));
                }
                case "spawn" -> {
                    LivingEntity mob = server.getWorld().spawnEntity(new Location(server.getWorld(), d(w[2]), d(w[3]),
                            d(w[4])), EntityType.valueOf(w[1]));
                    System.out.println("Spawned #" + mob.getEntityId() + " " + mob.getType() + " at " + mob.getLocation());
                }
                case "hit" -> {
                    Entity attacker = server.findEntity(w[1]);
                    // A target that is not a LivingEntity throws ClassCastException, which the
                    // catch below reports.
                    LivingEntity target = (LivingEntity) server.findEntity(w[2]);
                    target.damage(d(w[3]), attacker);
                    System.out.printf("#%d %s health %.2f%n", target.getEntityId(), target.getType(), target.getHealth());
                }
                case "kill" -> {
                    Player player = player(w[1]);
                    // A new mob is spawned at the player and killed at once with that player as
                    // killer, so kill handlers see a player kill.
                    LivingEntity mob = server.getWorld().spawnEntity(player.getLocation(), EntityType.valueOf(w[2]));
                    mob.die(player);
                    System.out.println(player.getName() + " killed #" + mob.getEntityId() + " " + mob.getType());
                }
                case "tick" -> server.tick(Integer.parseInt(w[1]));
                case "show" -> show(player(w[1]));
                case "world" -> {
                    // Counts from takeRecords are printed first, one line per kind, then every
                    // entity with its health where it has one.
                    Map<String, Integer> records = server.getWorld().takeRecords();
                    records.forEach((kind, count) -> System.out.println("  " + kind + " x" + count));
                    for (Entity entity : server.getWorld().getEntities()) {
                        System.out.println("  #" + entity.getEntityId() + " " + entity.getType() + " at "
                                + entity.getLocation() + (entity instanceof LivingEntity living
                                ? String.format(" health %.2f", living.getHealth()) : ""));
                    }
                }
                case "console" -> server.dispatch(server.getConsole(), line.substring(line.indexOf('/')));
                default -> {
                    // A line of the form "<name> /<command>" runs the command as that player;
                    // anything else is reported as unknown.
                    if (w.length > 1 && w[1].startsWith("/")) {
                        server.dispatch(player(w[0]), line.substring(line.indexOf('/')));
                    } else {
                        System.out.println("Unknown line. " + HELP);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot run '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        // Throwing here, rather than returning null, lets run's catch report an offline name.
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }

    private static void show(Player player) {
        System.out.printf("%s: health %.2f at %s (yaw %.0f pitch %.0f), flying %s, fly speed %.2f%n", player.getName(),
                player.getHealth(), player.getLocation(), player.getLocation().getYaw(), player.getLocation().getPitch(),
                player.isFlying(), player.getFlySpeed());
        System.out.println("  effects: " + player.getActivePotionEffects());
        System.out.println("  action bar: " + player.getLastActionBar());
    }
}
