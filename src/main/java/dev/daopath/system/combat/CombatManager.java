/*
 * Rewrites the damage of entity-on-entity hits from cultivator realm tiers when combat is enabled
 * in config. A player attacker with cultivator data has the event damage replaced by a base plus a
 * per-tier bonus. That value may be multiplied by a critical roll and is then cut by the victim's
 * tier if the victim is also a cultivator. For any other damager, a cultivator victim's existing
 * event damage is scaled down by tier instead. The two branches are told apart by whether
 * attackerData is null, so a hit takes at most one reduction.
 */
package dev.daopath.system.combat;

import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class CombatManager implements Listener {
    
    private static CombatManager instance;
    
    private final ConfigManager config;
    private final CultivatorManager cultivatorManager;
    private final Map<UUID, Long> lastAttackTime;
    private final Random random;
    
    public CombatManager(CultivatorManager cultivatorManager) {
        this.config = ConfigManager.getInstance();
        this.cultivatorManager = cultivatorManager;
        this.lastAttackTime = new HashMap<>();
        this.random = new Random();
        instance = this;
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!config.isCombatEnabled()) return;
        
        Entity damager = event.getDamager();
        Entity damaged = event.getEntity();
        
        // A player without cultivator data is handled by the block below, like a mob.
        CultivatorData attackerData = damager instanceof Player player ? cultivatorManager.getCultivator(player) : null;
        if (damager instanceof Player attacker && attackerData != null) {
            int realmTier = attackerData.getRealm().getTier();
            // The event's own damage is ignored here. For example, a base of 4 and a multiplier of
            // 1 give tier 4 a damage of 8.
            double baseDamage = config.getCombatBaseDamage() + (realmTier * config.getCombatRealmMultiplier());
            
            double criticalChance = getCriticalChance(realmTier);
            // nextDouble is in [0, 1), so a chance of 0 never crits and a chance of 1 always does.
            boolean isCritical = random.nextDouble() < criticalChance;
            
            if (isCritical) {
                baseDamage *= config.getCombatCriticalMultiplier();
                sendCriticalMessage(attacker);
            }
            
            // The victim's reduction is applied here, once, so the block below skips cultivator
            // attackers. For two tier-4 players, 8 becomes 6.4.
            double finalDamage = applyDamageReduction(damaged, baseDamage);
            event.setDamage(finalDamage);
            
            if (isCritical) {
                // The particles appear at the victim's location after the damage has been set.
                spawnCriticalParticles(damaged.getLocation());
            }
        }
        
        // This runs for damagers other than cultivator players, mobs included.
        if (damaged instanceof Player victim && attackerData == null) {
            CultivatorData cultivator = cultivatorManager.getCultivator(victim);
            if (cultivator == null) return;
            
            int realmTier = cultivator.getRealm().getTier();
            // This path has no 50% cap: tier 4 scales damage by 0.8 and tier 10 by 0.5.
            double defenseReduction = realmTier * 0.05;
            double reducedDamage = event.getDamage() * (1 - defenseReduction);
            event.setDamage(reducedDamage);
        }
    }
    
    /**
     * Tier 7 and up and tiers 4–6 read their chance from config, while tiers below 4 use a fixed
     * 0.05.
     */
    private double getCriticalChance(int realmTier) {
        if (realmTier >= 7) {
            return config.getCombatCriticalTier79Chance();
        } else if (realmTier >= 4) {
            return config.getCombatCriticalTier46Chance();
        }
        return 0.05;
    }
    
    /**
     * Non-player victims and players without cultivator data take the damage unchanged. With the
     * cap, tier 12 gives 0.5, so 8 becomes 4.
     */
    private double applyDamageReduction(Entity damaged, double damage) {
        if (damaged instanceof Player victim) {
            CultivatorData cultivator = cultivatorManager.getCultivator(victim);
            if (cultivator != null) {
                int realmTier = cultivator.getRealm().getTier();
                // 5% per realm tier, capped at half the damage
                double defenseReduction = Math.min(realmTier * 0.05, 0.50);
                return damage * (1 - defenseReduction);
            }
        }
        return damage;
    }
    
    private void sendCriticalMessage(Player player) {
        player.sendMessage(Component.text("CRITICAL HIT! ")
            .color(NamedTextColor.GOLD)
            .append(Component.text("2x damage!")
                .color(NamedTextColor.RED)));
    }
    
    private void spawnCriticalParticles(Location location) {
        World world = location.getWorld();
        if (world == null) return;
        
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 0, 0), 1.5f);
        // Ten red dust particles of size 1.5 are spread up to 0.5 blocks on each axis.
        world.spawnParticle(Particle.REDSTONE, location, 10, 0.5, 0.5, 0.5, dust);
    }
    
    public static CombatManager getInstance() {
        return instance;
    }
}
