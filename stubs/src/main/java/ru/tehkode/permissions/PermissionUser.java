package ru.tehkode.permissions;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Stand-in for a PermissionsEx user: it answers as the player's Bukkit permissions do, keeps the
 * prefix and suffix (null clears them), and save prints what it keeps.
 */
public class PermissionUser {
	private final Player player;
	private String prefix;
	private String suffix;

	public PermissionUser(Player player) {
		this.player = player;
	}

	public boolean has(String permission) {
		return player.hasPermission(permission);
	}

	public void setPrefix(String prefix, String world) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix, String world) {
		this.suffix = suffix;
	}

	public void save() {
		Logger.getLogger("Minecraft").info("[PermissionsEx] " + player.getName() + " has prefix \"" + prefix + "\" and suffix \"" + suffix + "\"");
	}
}
