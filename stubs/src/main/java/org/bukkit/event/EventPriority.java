package org.bukkit.event;

/**
 * Stand-in for Bukkit's handler priorities, called in this order.
 */
public enum EventPriority {
	LOWEST, NORMAL, HIGH
}
