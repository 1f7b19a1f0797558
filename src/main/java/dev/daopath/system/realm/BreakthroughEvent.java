/*
 * Bukkit event describing a player's move from one Realm to another. It is cancellable, so a
 * listener can call setCancelled(true), and the code that fires it reads the flag back through
 * isCancelled().
 */
package dev.daopath.system.realm;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event yang dipanggil saat player breakthrough
 */
public class BreakthroughEvent extends Event implements Cancellable {
    /**
     * Bukkit expects getHandlers() and the static getHandlerList() to return this one shared list,
     * which holds the listeners for every instance of this event type.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final Realm fromRealm;
    private final Realm toRealm;
    private boolean cancelled;

    public BreakthroughEvent(Player player, Realm fromRealm, Realm toRealm) {
        this.player = player;
        this.fromRealm = fromRealm;
        this.toRealm = toRealm;
        this.cancelled = false;
    }

    public Player getPlayer() {
        return player;
    }

    public Realm getFromRealm() {
        return fromRealm;
    }

    public Realm getToRealm() {
        return toRealm;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
