package net.milkbowl.vault.chat;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's chat service, registered when the stand-in server names Vault. It prints
 * each player's prefix and suffix as they are set.
 */
public class Chat {
	public void setPlayerPrefix(Player player, String prefix) {
		Logger.getLogger("Minecraft").info("[Vault] " + player.getName() + "'s prefix is now " + prefix);
	}

	public void setPlayerSuffix(Player player, String suffix) {
		Logger.getLogger("Minecraft").info("[Vault] " + player.getName() + "'s suffix is now " + suffix);
	}
}
