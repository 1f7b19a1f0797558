// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.event;

/** Handlers are kept by the stand-in's PluginManager; this only marks each event's list. */
public class HandlerList {
}
