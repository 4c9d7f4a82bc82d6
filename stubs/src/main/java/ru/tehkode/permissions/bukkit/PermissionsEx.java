package ru.tehkode.permissions.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;

/**
 * Stand-in for PermissionsEx, present when the stand-in server names it: one user for each player.
 */
public class PermissionsEx {
	private static final PermissionManager manager = new PermissionManager();
	private static final Map<Player, PermissionUser> users = new HashMap<Player, PermissionUser>();

	public static PermissionManager getPermissionManager() {
		return manager;
	}

	public static PermissionUser getUser(Player player) {
		if (!users.containsKey(player))
			users.put(player, new PermissionUser(player));
		return users.get(player);
	}
}
