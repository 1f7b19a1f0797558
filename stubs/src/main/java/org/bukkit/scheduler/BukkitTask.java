// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
