package org.bukkit.event;

/**
 * Stand-in for Bukkit's mark of a class whose EventHandler methods take events.
 */
public interface Listener {
}
