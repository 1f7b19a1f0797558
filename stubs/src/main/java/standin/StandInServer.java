// Stand-in for the Paper server: not a game server, just enough host for DaoPath to run. It loads the
// plug-in that plugin.yml on the classpath names, hands events, commands and ticks to it, and moves
// projectiles. The console (Console) and the tests drive it.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class StandInServer implements Server {
    public static final int GROUND_Y = 64;

    private final File root;
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World(GROUND_Y);
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CommandSender console = new ConsoleSender();
    private final Map<UUID, Set<UUID>> hits = new LinkedHashMap<>();
    private JavaPlugin plugin;

    /** The plug-in's data folder is root/plugins/<name>. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    public JavaPlugin enable() throws ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the classpath");
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        commands.clear();
        description.getCommands().forEach((name, properties) -> commands.put(name.toLowerCase(),
                new PluginCommand(name, properties == null ? "" : String.valueOf(properties.getOrDefault("usage", "")))));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()), commands);
        plugin.setEnabled(true);
        return plugin;
    }

    public void disable() {
        if (plugin != null) pluginManager.disablePlugin(plugin);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsole() {
        return console;
    }

    public void setOp(String name, boolean op) {
        if (op) ops.add(name.toLowerCase()); else ops.remove(name.toLowerCase());
        Player player = getPlayerExact(name);
        if (player != null) player.setOp(op);
    }

    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, GROUND_Y, 0.5));
        player.setOp(ops.contains(name.toLowerCase()));
        online.put(name.toLowerCase(), player);
        world.addEntity(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game"));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) {
            show("server", PlainTextComponentSerializer.plainText().serialize(event.joinMessage()));
        }
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase());
        world.removeEntity(player);
        player.setOnline(false);
        // The leave text is fixed here; in Paper the quit event carries a message that handlers
        // can change or clear.
        show("server", player.getName() + " left the game");
    }

    public void sneak(Player player, boolean sneaking) {
        player.setSneaking(sneaking);
        pluginManager.callEvent(new PlayerToggleSneakEvent(player, sneaking));
    }

    /** A click's event for the main hand; a right click raises a second one for the off hand. */
    public PlayerInteractEvent click(Player player, Action action) {
        // Events fire whatever is held and carry no item or block; Paper raises none for a right
        // click in the air with an empty hand.
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            pluginManager.callEvent(new PlayerInteractEvent(player, action, EquipmentSlot.OFF_HAND));
        }
        return event;
    }

    /** Runs "/name args" as the sender types it; false when no such command exists. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // A command without an executor counts as unknown; in Bukkit the owning plug-in is the
        // default executor, whose onCommand returns false, so the usage shows.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Bukkit first checks that the plug-in is enabled and that the sender has the command's
        // permission; here the executor always runs.
        try {
            if (!command.getExecutor().onCommand(sender, command, parts[0], args) && !command.getUsage().isEmpty()) {
                sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            plugin.getLogger().log(Level.SEVERE, "Exception executing command '" + line + "'", e);
        }
        return true;
    }

    /** The tab list for "/name args" as typed so far; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^\\s*/", "").split(" +", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // With no completer the list is empty, where Bukkit offers the online player names that
        // start with the last argument.
        List<String> list = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, parts[0],
                        Arrays.copyOfRange(parts, 1, parts.length));
        show(sender.getName(), "tab: " + String.join(", ", list));
        return list;
    }

    /** n server ticks: scheduled tasks, projectile flight and potion durations. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Projectile projectile && !projectile.isDead()) {
                    fly(projectile);
                } else if (entity instanceof LivingEntity living) {
                    living.tickPotionEffects();
                }
            }
        }
    }

    /**
     * Moves a projectile by its velocity in quarter-block steps. The first living entity (not the
     * shooter) it reaches gets a ProjectileHitEvent and stops it, unless it is an arrow with pierce
     * levels left; the ground stops it.
     */
    private void fly(Projectile projectile) {
        // Flight is a straight line at constant velocity, with no gravity or drag as in the game,
        // and among blocks only the plane at GROUND_Y stops it.
        Location position = projectile.getLocation();
        double length = projectile.getVelocity().length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.25));
        Vector step = projectile.getVelocity().multiply(1.0 / steps);
        Set<UUID> alreadyHit = hits.computeIfAbsent(projectile.getUniqueId(), id -> new HashSet<>());
        for (int i = 0; i < steps && !projectile.isDead(); i++) {
            position.add(step);
            if (position.getY() < GROUND_Y) {
                pluginManager.callEvent(new ProjectileHitEvent(projectile, null,
                        world.getBlockAt(position.getBlockX(), position.getBlockY(), position.getBlockZ())));
                projectile.remove();
                break;
            }
            for (Entity entity : world.getEntities()) {
                if (entity instanceof LivingEntity target && target != projectile.getShooter()
                        && !alreadyHit.contains(target.getUniqueId()) && reaches(position, target)) {
                    alreadyHit.add(target.getUniqueId());
                    pluginManager.callEvent(new ProjectileHitEvent(projectile, target, null));
                    if (alreadyHit.size() > (projectile instanceof Arrow arrow ? arrow.getPierceLevel() : 0)) {
                        projectile.remove();
                    }
                    if (projectile.isDead()) break;
                }
            }
        }
        projectile.teleport(position);
        if (projectile.isDead()) hits.remove(projectile.getUniqueId());
    }

    /**
     * All living entities share a box 1.2 wide and 2 tall above the feet; in the game it varies by
     * type, a player's being 0.6 by 1.8.
     */
    private static boolean reaches(Location point, Entity target) {
        Location feet = target.getLocation();
        return Math.abs(point.getX() - feet.getX()) <= 0.6 && Math.abs(point.getZ() - feet.getZ()) <= 0.6
                && point.getY() >= feet.getY() && point.getY() <= feet.getY() + 2;
    }

    /** A player by name, or any entity by "#id" as the console prints it. */
    public Entity findEntity(String name) {
        if (name.startsWith("#")) {
            for (Entity entity : world.getEntities()) {
                if (String.valueOf(entity.getEntityId()).equals(name.substring(1))) return entity;
            }
            return null;
        }
        return getPlayerExact(name);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }

    @Override
    public void show(String receiver, String text) {
        out.println("[" + receiver + "] " + text);
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            show(getName(), message.replaceAll("§.", ""));
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public String getName() {
            return "console";
        }

        /**
         * Every permission is granted; in Bukkit the console, an operator, still lacks a
         * permission whose declared default is false.
         */
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }
}
