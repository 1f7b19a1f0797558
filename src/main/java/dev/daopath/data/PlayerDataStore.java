/*
 * Keeps one YAML file per player, named "<uuid>.yml", in a folder that is created at construction
 * if it is missing. load reads that file into a CultivatorData and uses defaults when the file or
 * any key is absent. save writes back the same keys, so a key name has to match in both methods or
 * its value is lost on the next load. delete and exists build the same file path and only check
 * for or remove the file.
 */
package dev.daopath.data;

import dev.daopath.core.CultivatorData;
import dev.daopath.system.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Handles saving/loading cultivator data to files
 */
public class PlayerDataStore {
    
    /**
     * Every method derives its file from this folder plus the player's UUID, so all of them agree
     * on one path per player.
     */
    private final File dataFolder;
    
    public PlayerDataStore(File dataFolder) {
        this.dataFolder = dataFolder;
        // mkdirs also creates any missing parent folders; when the folder already exists, nothing
        // is done.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }
    
    /**
     * Load cultivator data for a player
     */
    public CultivatorData load(Player player) {
        UUID playerId = player.getUniqueId();
        File playerFile = new File(dataFolder, playerId + ".yml");
        
        if (!playerFile.exists()) {
            // A player with no file, such as on a first join, gets the same one-argument default
            // data as a failed read.
            return new CultivatorData(playerId); // Return default data
        }
        
        try {
            YamlConfiguration config = new YamlConfiguration();
            config.load(playerFile);
            
            // The realm is stored under its enum name, as written by save with name(); a name that
            // no longer resolves comes back null and falls back to MORTAL.
            String realmName = config.getString("realm", "MORTAL");
            Realm realm = Realm.fromName(realmName);
            if (realm == null) realm = Realm.MORTAL;
            
            // Missing keys take defaults: level 1, qi 50.0, experience 0, playTime 0, breakthrough
            // progress 0.
            int level = config.getInt("level", 1);
            double qi = config.getDouble("qi", 50.0);
            int experience = config.getInt("experience", 0);
            long totalPlayTime = config.getLong("playTime", 0);
            
            // The YAML holds a list; copying it into a HashSet collapses any duplicate skill ids
            // in the file.
            Set<String> skills = new HashSet<>(config.getStringList("skills"));
            
            // Load skill bindings
            Map<String, String> skillBindings = new HashMap<>();
            if (config.contains("skillBindings")) {
                // getValues(false) returns only the direct children of skillBindings, keyed by
                // slot name; each value is turned into text with toString, so a number stored
                // there becomes its decimal string.
                Map<String, Object> bindingsConfig = config.getConfigurationSection("skillBindings").getValues(false);
                for (Map.Entry<String, Object> entry : bindingsConfig.entrySet()) {
                    skillBindings.put(entry.getKey(), entry.getValue().toString());
                }
            }
            
            CultivatorData data = new CultivatorData(playerId, realm, level, qi, experience, skills, totalPlayTime,
                    skillBindings);
            // Threshold progress is not a constructor argument, so it is set afterwards, with 0.0
            // when the key is absent.
            data.setQiThresholdProgress(config.getDouble("qiThresholdProgress", 0.0));
            return data;
            
        } catch (Exception e) {
            // Any read error yields fresh default data. The unreadable file is kept aside as
            // "<uuid>.yml.broken", so a later save of that data does not replace it.
            e.printStackTrace();
            playerFile.renameTo(new File(dataFolder, playerId + ".yml.broken"));
            return new CultivatorData(playerId);
        }
    }
    
    /**
     * Save cultivator data to file
     */
    public void save(CultivatorData data) {
        UUID playerId = data.getPlayerId();
        File playerFile = new File(dataFolder, playerId + ".yml");
        
        try {
            YamlConfiguration config = new YamlConfiguration();
            
            // These keys must stay identical to the ones load reads; the realm goes out as its
            // enum name, which load resolves back through Realm.fromName.
            config.set("realm", data.getRealm().name());
            config.set("level", data.getLevel());
            config.set("qi", data.getQi());
            config.set("experience", data.getExperience());
            config.set("playTime", data.getTotalPlayTime());
            config.set("qiThresholdProgress", data.getQiThresholdProgress());
            // The skill set is copied into a list so that it is written as a YAML list, which load
            // reads back with getStringList.
            config.set("skills", new ArrayList<>(data.getUnlockedSkills()));
            
            // Save skill bindings
            config.set("skillBindings", data.getAllSkillBindings());
            
            // A fresh configuration is written each time, so the file is fully replaced and keeps
            // no keys that were not set above.
            config.save(playerFile);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Delete player data
     */
    public void delete(UUID playerId) {
        File playerFile = new File(dataFolder, playerId + ".yml");
        if (playerFile.exists()) {
            playerFile.delete();
        }
    }
    
    /**
     * Check if player data exists
     */
    public boolean exists(UUID playerId) {
        File playerFile = new File(dataFolder, playerId + ".yml");
        // This only reports that the file is present; load can still return defaults if that file
        // fails to parse.
        return playerFile.exists();
    }
}
