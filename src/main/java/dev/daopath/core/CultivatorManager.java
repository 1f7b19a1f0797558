/*
 * Keeps the CultivatorData of loaded players in memory, keyed by UUID, and persists it through a
 * PlayerDataStore rooted at the plugin's "players" folder. load reads from the store into the map,
 * and save, saveAll and remove write map entries back. remove saves before evicting, while
 * resetPlayer deletes the stored file and the entry; the Player overload then adds fresh defaults
 * that stay in memory only until a later save. The constructor sets the static instance returned
 * by getInstance.
 */
package dev.daopath.core;

import dev.daopath.DaoPath;
import dev.daopath.data.PlayerDataStore;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * 修仙者管理器
 * - UUID键索引
 */
public class CultivatorManager {

    private static CultivatorManager instance;
    private final DaoPath plugin;
    private final PlayerDataStore dataStore;
    /**
     * ConcurrentHashMap lets saveAll iterate while other calls add or remove entries without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, CultivatorData> cultivators; // UUID-keyed map

    public CultivatorManager(DaoPath plugin) {
        this.plugin = plugin;
        this.dataStore = new PlayerDataStore(new File(plugin.getDataFolder(), "players"));
        this.cultivators = new ConcurrentHashMap<>();
        // getInstance returns null until a manager is constructed, and then the most recently
        // constructed one.
        instance = this;
    }

    /**
     * 加载玩家数据
     */
    public void load(Player player) {
        UUID playerId = player.getUniqueId();

        CultivatorData data = dataStore.load(player);
        // Replaces any entry already held for this player, discarding its unsaved changes.
        cultivators.put(playerId, data);

        plugin.getLogger().info("Loaded cultivator data for " + player.getName());
    }

    /**
     * 保存玩家数据
     */
    public void save(Player player) {
        UUID playerId = player.getUniqueId();
        CultivatorData data = cultivators.get(playerId);

        // A player who was never loaded, or was already removed, causes no write.
        if (data != null) {
            dataStore.save(data);
        }
    }

    /**
     * 保存所有玩家数据
     */
    public void saveAll() {
        for (Map.Entry<UUID, CultivatorData> entry : cultivators.entrySet()) {
            dataStore.save(entry.getValue());
        }
        plugin.getLogger().info("Saved all cultivator data");
    }

    /**
     * 移除玩家数据（移除前保存）
     */
    public void remove(UUID playerId) {
        // The removed object itself is saved, so its last in-memory state reaches the store.
        CultivatorData data = cultivators.remove(playerId);
        if (data != null) {
            dataStore.save(data);
        }
    }

    /**
     * 重置玩家数据（删除所有修仙进度）
     */
    public void resetPlayer(UUID playerId) {
        // 删除数据文件
        dataStore.delete(playerId);

        // 从内存中移除
        cultivators.remove(playerId);
    }

    /**
     * 重置玩家数据并重新创建默认数据
     */
    public void resetPlayer(Player player) {
        UUID playerId = player.getUniqueId();
        resetPlayer(playerId);

        // 重新创建默认数据
        CultivatorData newData = new CultivatorData(playerId);
        // This default entry is not written to the store here; it persists only on a later save.
        cultivators.put(playerId, newData);
    }

    /**
     * 获取修仙者数据
     */
    public CultivatorData getCultivator(UUID playerId) {
        return cultivators.get(playerId);
    }

    /**
     * 获取修仙者数据
     */
    public CultivatorData getCultivator(Player player) {
        return getCultivator(player.getUniqueId());
    }

    /**
     * 检查玩家是否有修仙数据
     */
    public boolean hasCultivator(UUID playerId) {
        return cultivators.containsKey(playerId);
    }

    /**
     * 检查玩家是否有修仙数据
     */
    public boolean hasCultivator(Player player) {
        return hasCultivator(player.getUniqueId());
    }

    /**
     * 添加经验值
     */
    public void addExperience(Player player, int amount) {
        CultivatorData data = getCultivator(player);
        if (data != null) {
            data.addExperience(amount);

            // 检查是否可以升级
            while (data.canLevelUp()) {
                data.levelUp();
            }
        }
    }

    /**
     * 获取在线修仙者数量
     */
    public int getOnlineCultivatorsCount() {
        // Counts cached entries, meaning players loaded and not yet removed or reset.
        return cultivators.size();
    }

    public static CultivatorManager getInstance() {
        return instance;
    }

    public DaoPath getPlugin() {
        return plugin;
    }

    public PlayerDataStore getDataStore() {
        return dataStore;
    }

}
