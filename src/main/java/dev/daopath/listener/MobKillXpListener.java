package dev.daopath.listener;

import dev.daopath.config.ConfigManager;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Gives experience to a player's cultivator data when that player kills a mob. The amount comes
 * from a fixed table keyed by entity type, and any type not in the table gives 5. After the award,
 * the data is levelled up as many times as it allows. Kills that are not by a player, or by a
 * player without a loaded profile, give nothing. When the message setting is on, the killer is
 * told the amount and, if any level was gained, the new level.
 */
public class MobKillXpListener implements Listener {
    
    // Mapping entity type to XP reward
    private static final Map<EntityType, Integer> MOB_XP_VALUES = new HashMap<>();
    
    static {
        // Hostile mobs - higher XP
        MOB_XP_VALUES.put(EntityType.ZOMBIE, 10);
        MOB_XP_VALUES.put(EntityType.SKELETON, 12);
        MOB_XP_VALUES.put(EntityType.CREEPER, 15);
        MOB_XP_VALUES.put(EntityType.SPIDER, 10);
        MOB_XP_VALUES.put(EntityType.ENDERMAN, 20);
        MOB_XP_VALUES.put(EntityType.WITCH, 25);
        MOB_XP_VALUES.put(EntityType.PIGLIN, 15);
        MOB_XP_VALUES.put(EntityType.HOGLIN, 15);
        MOB_XP_VALUES.put(EntityType.ZOGLIN, 18);
        MOB_XP_VALUES.put(EntityType.PILLAGER, 20);
        MOB_XP_VALUES.put(EntityType.VINDICATOR, 22);
        MOB_XP_VALUES.put(EntityType.RAVAGER, 30);
        MOB_XP_VALUES.put(EntityType.EVOKER, 25);
        // The Warden's 100 is the largest reward in the table.
        MOB_XP_VALUES.put(EntityType.WARDEN, 100);
        
        // Nether mobs
        MOB_XP_VALUES.put(EntityType.BLAZE, 20);
        MOB_XP_VALUES.put(EntityType.MAGMA_CUBE, 15);
        MOB_XP_VALUES.put(EntityType.SLIME, 12);
        MOB_XP_VALUES.put(EntityType.GHAST, 25);
        
        // Other hostile mobs
        MOB_XP_VALUES.put(EntityType.PHANTOM, 18);
        MOB_XP_VALUES.put(EntityType.SHULKER, 22);
        MOB_XP_VALUES.put(EntityType.VEX, 15);
        
        // Zombie and skeleton variants, polar bear
        MOB_XP_VALUES.put(EntityType.DROWNED, 10);
        MOB_XP_VALUES.put(EntityType.HUSK, 10);
        MOB_XP_VALUES.put(EntityType.STRAY, 12);
        MOB_XP_VALUES.put(EntityType.POLAR_BEAR, 15);
        
        // Common passive mobs - lower XP
        MOB_XP_VALUES.put(EntityType.WOLF, 8);
        MOB_XP_VALUES.put(EntityType.CAT, 5);
        MOB_XP_VALUES.put(EntityType.OCELOT, 5);
        MOB_XP_VALUES.put(EntityType.RABBIT, 5);
        MOB_XP_VALUES.put(EntityType.CHICKEN, 3);
        MOB_XP_VALUES.put(EntityType.COW, 5);
        MOB_XP_VALUES.put(EntityType.PIG, 5);
        MOB_XP_VALUES.put(EntityType.SHEEP, 5);
        MOB_XP_VALUES.put(EntityType.HORSE, 8);
        MOB_XP_VALUES.put(EntityType.DONKEY, 8);
        MOB_XP_VALUES.put(EntityType.LLAMA, 8);
        MOB_XP_VALUES.put(EntityType.GOAT, 8);
        MOB_XP_VALUES.put(EntityType.AXOLOTL, 10);
        MOB_XP_VALUES.put(EntityType.GLOW_SQUID, 8);
        MOB_XP_VALUES.put(EntityType.ALLAY, 15);
        MOB_XP_VALUES.put(EntityType.FROG, 5);
        MOB_XP_VALUES.put(EntityType.TADPOLE, 3);
        MOB_XP_VALUES.put(EntityType.CAMEL, 10);
    }
    
    private final CultivatorManager cultivatorManager;
    private final boolean showXpMessage;
    
    public MobKillXpListener(CultivatorManager cultivatorManager) {
        this.cultivatorManager = cultivatorManager;
        // settings.show-xp-message, read once when the listener is built.
        this.showXpMessage = ConfigManager.getInstance().isShowXpMessage();
    }
    
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Get the killer
        Player killer = event.getEntity().getKiller();
        // getKiller is null when no player dealt the death, for example a death from falling or
        // from another mob.
        if (killer == null) {
            return; // Not killed by a player
        }
        
        // Check if killer has a cultivator profile
        if (!cultivatorManager.hasCultivator(killer)) {
            return;
        }
        
        // Get entity type
        EntityType entityType = event.getEntityType();
        
        // Get XP reward (default 5 if not mapped)
        int xpGain = MOB_XP_VALUES.getOrDefault(entityType, 5);
        
        // Give XP to the cultivator
        CultivatorData data = cultivatorManager.getCultivator(killer);
        // The profile is checked again because hasCultivator passing does not by itself promise a
        // non-null result here.
        if (data == null) {
            return;
        }
        
        // The level is captured before the award so that a level gain can be detected after the
        // loop.
        int oldLevel = data.getLevel();
        data.addExperience(xpGain);
        
        // Check for level ups inside loop
        while (data.canLevelUp()) {
            // This repeats until canLevelUp is false, so one reward that covers more than one
            // threshold grants every level it pays for, not just the first.
            data.levelUp();
        }
        
        int newLevel = data.getLevel();
        // The two levels are compared rather than counting loop passes; the message shows only the
        // final level, not each step.
        boolean leveledUp = newLevel > oldLevel;
        
        // Send message
        if (showXpMessage) {
            // For a blaze this reads "+20 XP dari Blaze"; for an unmapped type such as a bat it
            // reads "+5 XP dari Bat".
            killer.sendMessage(Component.text("+")
                    .color(NamedTextColor.GREEN)
                    .append(Component.text(xpGain + " XP")
                            .color(NamedTextColor.AQUA))
                    .append(Component.text(" dari ")
                            .color(NamedTextColor.GRAY))
                    .append(Component.text(getEntityName(entityType))
                            .color(NamedTextColor.WHITE)));
            
            if (leveledUp) {
                killer.sendMessage(Component.text(" LEVEL UP! ")
                        .color(NamedTextColor.GOLD)
                        .append(Component.text("Level " + newLevel)
                                .color(NamedTextColor.GREEN)));
            }
        }
    }
    
    /**
     * The enum name is turned into readable text: MAGMA_CUBE becomes "magma cube" and then "Magma
     * cube", with only the first letter capitalised.
     */
    private String getEntityName(EntityType type) {
        String name = type.name().replace("_", " ").toLowerCase();
        // Capitalize first letter
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
