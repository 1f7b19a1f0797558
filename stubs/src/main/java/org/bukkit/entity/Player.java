// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();
    private String lastActionBar = "";
    private boolean online = true;
    private boolean op;
    private boolean sneaking;
    private boolean allowFlight;
    private boolean flying;
    private float flySpeed = 0.1f;

    /**
     * The UUID is always derived from the name, as in offline mode; an online-mode server uses the
     * account's UUID instead.
     */
    public Player(String name, Location location) {
        super(EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        String text = message.replaceAll("§.", "");
        received.add(text);
        Bukkit.getServer().show(name, text);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        lastActionBar = PlainTextComponentSerializer.plainText().serialize(message);
    }

    /**
     * Stored as a chat line and shown through the server here; Bukkit shows it as an on-screen
     * title for the given times.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("[title] " + title + " / " + subtitle);
    }

    /** Stand-in only: every message and title this player received, as plain text. */
    public List<String> getReceived() {
        return received;
    }

    /** Stand-in only: the last action bar, as plain text. */
    public String getLastActionBar() {
        return lastActionBar;
    }

    /**
     * Recorded in the world's shared counts here; Bukkit plays this sound to this player alone.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        getWorld().record("sound " + sound);
    }

    /**
     * Any permission is granted exactly when the player is op; Bukkit checks the permission node
     * itself.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) flying = false;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = flying;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float speed) {
        if (speed < -1 || speed > 1) throw new IllegalArgumentException(speed + " is not in [-1, 1]");
        this.flySpeed = speed;
    }
}
