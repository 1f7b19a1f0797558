// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit;

public enum SoundCategory {
    PLAYERS
}
