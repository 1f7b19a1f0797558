/*
 * Draws particle auras around online players whose cultivation realm tier is 1 or higher, on a
 * repeating scheduler task. start schedules updateAuras at the configured tick interval unless
 * auras are disabled in config, and stop cancels it. On each run, updateAuras looks up every
 * online player's cultivator data and passes the tier to spawnAuraParticles. That method picks a
 * particle, colour and radius from the tier band and spawns one burst at a single random point
 * near the player.
 */
package dev.daopath.system.aura;

import dev.daopath.DaoPath;
import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.realm.Realm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class CultivationAura {
    
    private static CultivationAura instance;
    
    private final ConfigManager config;
    private final CultivatorManager cultivatorManager;
    private final Map<UUID, BukkitTask> activeAuras;
    private BukkitTask auraTask;
    private final DaoPath plugin;
    
    public CultivationAura(CultivatorManager cultivatorManager, DaoPath plugin) {
        this.config = ConfigManager.getInstance();
        this.cultivatorManager = cultivatorManager;
        this.plugin = plugin;
        this.activeAuras = new HashMap<>();
        // getInstance returns whichever object was constructed last, and null before any is built.
        instance = this;
    }
    
    public void start() {
        if (!config.isAuraEnabled()) {
            return;
        }
        
        // The first run happens at once (delay 0) and then repeats every getAuraIntervalTicks
        // ticks on the main server thread. If auras are disabled, auraTask stays null.
        auraTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAuras, 0L, config.getAuraIntervalTicks());
    }
    
    public void stop() {
        // auraTask is null when start returned early or was never called.
        if (auraTask != null) {
            auraTask.cancel();
        }
        
        for (BukkitTask task : activeAuras.values()) {
            task.cancel();
        }
        activeAuras.clear();
    }
    
    private void updateAuras() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players without cultivator data are skipped before getCultivator is called.
            if (!cultivatorManager.hasCultivator(player)) continue;
            
            CultivatorData cultivator = cultivatorManager.getCultivator(player);
            Realm realm = cultivator.getRealm();
            int tier = realm.getTier();
            
            // Tier 0 or below gets no aura.
            if (tier >= 1) {
                spawnAuraParticles(player, tier);
            }
        }
    }
    
    private void spawnAuraParticles(Player player, int tier) {
        Location loc = player.getLocation();
        World world = player.getWorld();
        
        int particles = config.getAuraParticlesPerTick();
        Particle particleType;
        int r, g, b;
        double radius;
        
        // Bands by tier are 1–2 flame at radius 1.0, 3–4 enchantment at 1.5, 5–6 spell mob at 2.0,
        // 7–8 dragon breath at 2.5, and 9 and up spell at 3.0. For example, tier 5 lands in the
        // third branch with radius 2.0.
        if (tier <= 2) {
            particleType = Particle.FLAME;
            r = 255; g = 100; b = 0;
            radius = 1.0;
        } else if (tier <= 4) {
            particleType = Particle.ENCHANTMENT_TABLE;
            r = 147; g = 112; b = 219;
            radius = 1.5;
        } else if (tier <= 6) {
            particleType = Particle.SPELL_MOB;
            r = 128; g = 0; b = 128;
            radius = 2.0;
        } else if (tier <= 8) {
            particleType = Particle.DRAGON_BREATH;
            r = 200; g = 200; b = 255;
            radius = 2.5;
        } else {
            particleType = Particle.SPELL;
            r = 255; g = 215; b = 0;
            radius = 3.0;
        }
        
        // aura.particles-per-tick particles per player per run. A uniform distance within the
        // radius puts more particles near the player than at the rim. Height is 1 to 2 blocks above the feet.
        double angle = Math.random() * Math.PI * 2;
        double randomRadius = Math.random() * radius;
        double x = loc.getX() + Math.cos(angle) * randomRadius;
        double z = loc.getZ() + Math.sin(angle) * randomRadius;
        double y = loc.getY() + 1 + Math.random();
        
        Location particleLoc = new Location(world, x, y, z);
        
        // Tier 9 and up gets gold dust of size 1.5 plus flame at the same point. Tiers 7–8 get
        // pale dust of size 1.0. Both are spawned without offsets, so they appear at one spot.
        // Lower tiers use the band's particle, spread 0.2 blocks on each axis.
        if (tier >= 9) {
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(r, g, b), 1.5f);
            world.spawnParticle(Particle.REDSTONE, particleLoc, particles, dust);
            world.spawnParticle(Particle.FLAME, particleLoc, particles);
        } else if (tier >= 7) {
            Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(r, g, b), 1.0f);
            world.spawnParticle(Particle.REDSTONE, particleLoc, particles, dust);
        } else {
            world.spawnParticle(particleType, particleLoc, particles, 0.2, 0.2, 0.2);
        }
    }
    
    public static CultivationAura getInstance() {
        return instance;
    }
}
