package dev.daopath.listener;

import dev.daopath.DaoPath;
import dev.daopath.core.CultivatorData;
import dev.daopath.core.CultivatorManager;
import dev.daopath.system.skill.SkillManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Skills fire on sneak plus right or left click, or on a double sneak, using the skill bound to
 * "right", "left" or "double".
 */
public class SkillUseListener implements Listener {
    
    private static final int MAX_SLOTS = 9;
    /**
     * A second sneak start strictly within 500 ms of the first counts as a double sneak.
     */
    private static final long DOUBLE_SNEAK_TIMEOUT = 500; // milliseconds
    private static final String SLOT_RIGHT = "right";
    private static final String SLOT_LEFT = "left";
    private static final String SLOT_DOUBLE = "double";
    
    private final CultivatorManager cultivatorManager;
    private final SkillManager skillManager;
    private final DaoPath plugin;
    
    // Track selected skill slot for each player
    private final Map<UUID, Integer> selectedSkillSlot;
    
    // Track last sneak time for double-sneak detection
    private final Map<UUID, Long> lastSneakTime;
    
    public SkillUseListener(CultivatorManager cultivatorManager, SkillManager skillManager, DaoPath plugin) {
        this.cultivatorManager = cultivatorManager;
        this.skillManager = skillManager;
        this.plugin = plugin;
        this.selectedSkillSlot = new HashMap<>();
        this.lastSneakTime = new HashMap<>();
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        
        // A right click raises the event once for each hand; only the main hand's uses a skill.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        
        // Must be sneaking to use skills
        if (!player.isSneaking()) {
            // The player must already be sneaking; clicks without sneaking pass through untouched.
            return;
        }
        
        // Check if player has cultivator data
        if (!cultivatorManager.hasCultivator(player)) {
            return;
        }
        
        Action action = event.getAction();
        // Null for any action other than a left or right click, such as stepping on a pressure
        // plate.
        String slot = getSlotFromAction(action);
        
        if (slot == null) {
            return; // Not a skill binding action
        }
        
        // Check if player is holding a block (don't block normal interaction)
        if (isHandHoldingBlock(player)) {
            // Holding a block keeps sneak-click free for normal placing. This check comes before
            // the event is cancelled.
            return;
        }
        
        // Cancel the event to prevent normal use
        event.setCancelled(true);
        
        // Use bound skill
        useBoundSkill(player, slot);
    }
    
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        if (!event.isSneaking()) {
            return; // Only care about sneak start
        }
        
        Player player = event.getPlayer();
        
        if (!cultivatorManager.hasCultivator(player)) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        Long lastTime = lastSneakTime.get(playerId);
        
        // Example: sneaks at 1000 ms and 1400 ms give a 400 ms gap and fire; a gap of exactly 500
        // ms does not.
        if (lastTime != null && (currentTime - lastTime) < DOUBLE_SNEAK_TIMEOUT) {
            // Double sneak detected!
            useBoundSkill(player, SLOT_DOUBLE);
            // Cleared so that a third quick sneak starts a new pair instead of firing again.
            lastSneakTime.remove(playerId);
        } else {
            // Also replaces a stale time, so an expired sneak becomes the first of a new pair.
            lastSneakTime.put(playerId, currentTime);
        }
    }
    
    private String getSlotFromAction(Action action) {
        // Right-click (air or block)
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            return SLOT_RIGHT;
        }
        // Left-click (air or block)
        if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            return SLOT_LEFT;
        }
        return null;
    }
    
    private boolean isHandHoldingBlock(Player player) {
        // AIR is excluded because an empty hand reports AIR, which counts as a block material.
        org.bukkit.inventory.ItemStack item = player.getInventory().getItemInMainHand();
        Material mat = item.getType();
        
        // Check if it's a placeable block (air excluded)
        return mat.isBlock() && mat != Material.AIR;
    }
    
    private void useBoundSkill(Player player, String slot) {
        CultivatorData data = cultivatorManager.getCultivator(player);
        if (data == null) return;
        
        String skillId = data.getSkillBinding(slot);
        
        // An unbound slot does nothing.
        if (skillId != null) {
            skillManager.useSkill(player, skillId);
        }
    }
    
    // Select a skill slot; out-of-range slots are ignored
    public void selectSkillSlot(Player player, int slot) {
        // Valid slots are 0 to 8.
        if (slot >= 0 && slot < MAX_SLOTS) {
            selectedSkillSlot.put(player.getUniqueId(), slot);
        }
    }
    
    public int getSelectedSkillSlot(Player player) {
        // Players who never selected a slot get 0.
        return selectedSkillSlot.getOrDefault(player.getUniqueId(), 0);
    }
    
    public CultivatorManager getCultivatorManager() {
        return cultivatorManager;
    }
    
    public SkillManager getSkillManager() {
        return skillManager;
    }
}
