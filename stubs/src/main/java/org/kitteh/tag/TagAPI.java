package org.kitteh.tag;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stand-in for TagAPI, present when the stand-in server names it. Refreshing a player asks the
 * listeners, for each other online player, which tag that one sees, starting from the player's
 * name, and prints it.
 */
public class TagAPI {
	public static void refreshPlayer(Player player) {
		for (Player viewer : Bukkit.getServer().getOnlinePlayers()) {
			if (viewer != player) {
				PlayerReceiveNameTagEvent event = new PlayerReceiveNameTagEvent(player, player.getName());
				Bukkit.getServer().getPluginManager().callEvent(event);
				Logger.getLogger("Minecraft").info("[TagAPI] " + viewer.getName() + " sees " + player.getName() + " as " + event.getTag());
			}
		}
	}
}
