package net.milkbowl.vault.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's chat service, registered when the stand-in server names Vault. It keeps each
 * player's prefix and suffix, and prints the value set.
 */
public class Chat {
	private final Map<String, String> prefixes = new HashMap<String, String>();
	private final Map<String, String> suffixes = new HashMap<String, String>();

	public void setPlayerPrefix(Player player, String prefix) {
		prefixes.put(player.getName(), prefix);
		Logger.getLogger("Minecraft").info("[Vault] " + player.getName() + "'s prefix is now " + prefix);
	}

	public void setPlayerSuffix(Player player, String suffix) {
		suffixes.put(player.getName(), suffix);
		Logger.getLogger("Minecraft").info("[Vault] " + player.getName() + "'s suffix is now " + suffix);
	}
}
