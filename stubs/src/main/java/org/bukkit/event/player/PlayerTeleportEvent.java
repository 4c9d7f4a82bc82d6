package org.bukkit.event.player;

/**
 * Stand-in for the event of a player teleporting; the stand-in server has no map and never fires it.
 */
public class PlayerTeleportEvent {
}
