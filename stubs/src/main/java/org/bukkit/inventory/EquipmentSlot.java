// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
