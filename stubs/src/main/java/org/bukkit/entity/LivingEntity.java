package org.bukkit.entity;

/**
 * Stand-in for a living entity; the stand-in server's only living entities are players.
 */
public interface LivingEntity {
}
