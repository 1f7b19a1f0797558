/*
 * Sets up the cultivation plugin on a Bukkit server. onEnable builds each manager around one
 * shared CultivatorManager and starts the ones that have a start method. It then registers the
 * event listeners and command executors and loads data for players who are already online. The
 * managers are kept in fields so that onDisable can stop the started ones and then save all
 * cultivator data, and so other code can reach them through the static instance and the getters.
 * Any exception during startup is logged and the plugin disables itself, which runs onDisable
 * against whichever fields were set by then.
 */
package dev.daopath;

import dev.daopath.command.BreakthroughCommand;
import dev.daopath.command.CultivateCommand;
import dev.daopath.command.DaoPathAdminCommand;
import dev.daopath.command.SkillCommand;
import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorManager;
import dev.daopath.listener.BreakthroughEffectListener;
import dev.daopath.listener.MobKillXpListener;
import dev.daopath.listener.PlayerJoinListener;
import dev.daopath.listener.PlayerQuitListener;
import dev.daopath.listener.SkillUseListener;
import dev.daopath.system.aura.CultivationAura;
import dev.daopath.system.combat.CombatManager;
import dev.daopath.system.flight.FlightCommand;
import dev.daopath.system.flight.FlightManager;
import dev.daopath.system.potion.PotionEffectManager;
import dev.daopath.system.qi.QiSystem;
import dev.daopath.system.skill.SkillManager;
import dev.daopath.system.skill.skills.CelestialBody;
import dev.daopath.system.skill.skills.QiBlast;
import dev.daopath.system.skill.skills.QiLance;
import dev.daopath.system.skill.skills.QiShield;
import dev.daopath.system.skill.skills.SpiritShield;
import dev.daopath.system.skill.skills.StoneSkin;
import dev.daopath.system.tribulation.TribulationManager;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DaoPath - Xianxia/Cultivation plugin for Minecraft
 * Transform into immortal cultivators with unique abilities
 */
public class DaoPath extends JavaPlugin {
    
    /**
     * Set at the start of onEnable and never cleared here, so getInstance returns null only before
     * the first enable.
     */
    private static DaoPath instance;
    private ConfigManager configManager;
    private CultivatorManager cultivatorManager;
    private QiSystem qiSystem;
    private SkillManager skillManager;
    private CombatManager combatManager;
    private CultivationAura cultivationAura;
    private FlightManager flightManager;
    private TribulationManager tribulationManager;
    private PotionEffectManager potionEffectManager;
    
    @Override
    public void onEnable() {
        instance = this;
        
        getLogger().log(Level.INFO, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        // The version in this banner line comes from the plugin description, and the banner is
        // logged before any manager exists.
        getLogger().log(Level.INFO, "║   DaoPath Plugin - v" + getDescription().getVersion() + "   ║");
        getLogger().log(Level.INFO, "║      Loading Cultivation System...      ║");
        getLogger().log(Level.INFO, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        
        // Initialize managers
        try {
            // Save default config
            saveDefaultConfig();
            // Runs after saveDefaultConfig, which writes the bundled config file only when none
            // exists, so a config file is on disk before ConfigManager is built on this plugin.
            configManager = new ConfigManager(this);
            getLogger().log(Level.INFO, "✓ Config loaded");
            
            // Initialize core systems
            cultivatorManager = new CultivatorManager(this);
            getLogger().log(Level.INFO, "✓ Cultivator Manager initialized");
            
            // Every later manager, listener and command receives cultivatorManager, so it must be
            // created first. QiSystem is started at once, while SkillManager and
            // TribulationManager are only constructed.
            qiSystem = new QiSystem(cultivatorManager);
            qiSystem.start();
            getLogger().log(Level.INFO, "✓ Qi System started");
            
            skillManager = new SkillManager(this, cultivatorManager);
            getLogger().log(Level.INFO, "✓ Skill Manager initialized");
            
            // CombatManager is only constructed here and is later passed to registerEvents, so it
            // must implement Listener.
            combatManager = new CombatManager(cultivatorManager);
            getLogger().log(Level.INFO, "✓ Combat Manager initialized");
            
            cultivationAura = new CultivationAura(cultivatorManager, this);
            cultivationAura.start();
            getLogger().log(Level.INFO, "✓ Cultivation Aura started");
            
            flightManager = new FlightManager(cultivatorManager, this);
            flightManager.start();
            getLogger().log(Level.INFO, "✓ Flight Manager started");
            
            // TribulationManager has no start call. Its only use in this class is as a constructor
            // argument to BreakthroughCommand in registerCommands.
            tribulationManager = new TribulationManager(cultivatorManager, this);
            getLogger().log(Level.INFO, "✓ Tribulation Manager initialized");
            
            potionEffectManager = new PotionEffectManager(cultivatorManager, this);
            potionEffectManager.start();
            getLogger().log(Level.INFO, "✓ Potion Effect Manager started");
            
            // Register listeners
            registerListeners();
            // registerListeners and registerCommands read the manager fields, so both must run
            // after every manager above has been assigned. Calling them earlier would hand null to
            // the listeners and commands.
            getLogger().log(Level.INFO, "✓ Event Listeners registered");
            
            // Register commands
            registerCommands();
            getLogger().log(Level.INFO, "✓ Commands registered");
            
            // Load cultivators for players already online
            loadOnlinePlayers();
            
            // This success banner is reached only if every step above returned without throwing.
            getLogger().log(Level.INFO, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            getLogger().log(Level.INFO, "║        Plugin loaded successfully!    ║");
            getLogger().log(Level.INFO, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
            
        } catch (Exception e) {
            // Catches an exception from any constructor, start call, registration or player load.
            // disablePlugin then triggers onDisable, whose null checks skip managers that were
            // never assigned.
            getLogger().log(Level.SEVERE, "Failed to initialize DaoPath plugin!", e);
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }
    
    @Override
    public void onDisable() {
        // Runs on normal shutdown and also after a failed onEnable, so each field is checked for
        // null before use.
        try {
            // Stop systems
            if (qiSystem != null) {
                qiSystem.stop();
                getLogger().log(Level.INFO, "✓ Qi System stopped");
            }
            
            if (cultivationAura != null) {
                cultivationAura.stop();
                getLogger().log(Level.INFO, "✓ Cultivation Aura stopped");
            }
            
            if (flightManager != null) {
                flightManager.stop();
                getLogger().log(Level.INFO, "✓ Flight Manager stopped");
            }
            
            if (potionEffectManager != null) {
                potionEffectManager.stop();
                getLogger().log(Level.INFO, "✓ Potion Effect Manager stopped");
            }
            
            // Save all cultivators
            if (cultivatorManager != null) {
                // Data is saved after the started systems are stopped. A throw from any earlier
                // stop call jumps to the catch and skips the steps after it, including this save.
                cultivatorManager.saveAll();
                getLogger().log(Level.INFO, "✓ Player data saved");
            }
            
            getLogger().log(Level.INFO, "✓ DaoPath plugin disabled");
            
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Error during plugin shutdown", e);
        }
    }
    
    /**
     * Register all event listeners
     */
    private void registerListeners() {
        // Each listener gets the managers it needs through its constructor, so all of them share
        // the same cultivatorManager instance.
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(cultivatorManager), this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(cultivatorManager), this);
        Bukkit.getPluginManager().registerEvents(new SkillUseListener(cultivatorManager, skillManager, this), this);
        Bukkit.getPluginManager().registerEvents(new BreakthroughEffectListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MobKillXpListener(cultivatorManager), this);
        Bukkit.getPluginManager().registerEvents(combatManager, this);
        
        // Register skill listeners
        Bukkit.getPluginManager().registerEvents(new QiShield(), this);
        // The skill listeners are built with no arguments and are not stored in fields, so this
        // class keeps no reference to them after registration.
        Bukkit.getPluginManager().registerEvents(new QiBlast(), this);
        Bukkit.getPluginManager().registerEvents(new StoneSkin(), this);
        Bukkit.getPluginManager().registerEvents(new QiLance(), this);
        Bukkit.getPluginManager().registerEvents(new SpiritShield(), this);
        Bukkit.getPluginManager().registerEvents(new CelestialBody(), this);
    }
    
    /**
     * Register all commands
     */
    private void registerCommands() {
        CultivateCommand cultivateCommand = new CultivateCommand(cultivatorManager);
        // getCommand returns null for a name that is not declared in the plugin description, so
        // each name used here must be declared there. A null would throw here and, through the
        // catch in onEnable, disable the plugin.
        getCommand("cultivate").setExecutor(cultivateCommand);
        getCommand("cultivate").setTabCompleter(cultivateCommand);
        
        // BreakthroughCommand is the one command that also receives tribulationManager.
        BreakthroughCommand breakthroughCommand = new BreakthroughCommand(cultivatorManager, tribulationManager);
        getCommand("breakthrough").setExecutor(breakthroughCommand);
        getCommand("breakthrough").setTabCompleter(breakthroughCommand);
        
        SkillCommand skillCommand = new SkillCommand(cultivatorManager, skillManager);
        getCommand("skill").setExecutor(skillCommand);
        getCommand("skill").setTabCompleter(skillCommand);
        
        // The flight command gets only an executor and no tab completer, unlike the other four
        // commands.
        getCommand("flight").setExecutor(new FlightCommand(flightManager));
        
        DaoPathAdminCommand adminCommand = new DaoPathAdminCommand(cultivatorManager, this);
        getCommand("daopath").setExecutor(adminCommand);
        getCommand("daopath").setTabCompleter(adminCommand);
    }
    
    /**
     * Load cultivators for online players
     */
    private void loadOnlinePlayers() {
        // Loads data for players who are already online when the plugin is enabled, because they
        // will not fire a new join event for PlayerJoinListener. With nobody online the loop does
        // nothing and the log reports 0.
        for (Player player : Bukkit.getOnlinePlayers()) {
            cultivatorManager.load(player);
        }
        getLogger().log(Level.INFO, "✓ Loaded " + Bukkit.getOnlinePlayers().size() + " online players");
    }
    
    // ==================== GETTERS ====================
    
    public static DaoPath getInstance() {
        // Returns null until onEnable has run.
        return instance;
    }
    
    /**
     * Each getter returns null if onEnable threw before that field was assigned. For example, a
     * ConfigManager failure leaves all four getters returning null.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public CultivatorManager getCultivatorManager() {
        return cultivatorManager;
    }
    
    public QiSystem getQiSystem() {
        return qiSystem;
    }
    
    public SkillManager getSkillManager() {
        return skillManager;
    }
}
