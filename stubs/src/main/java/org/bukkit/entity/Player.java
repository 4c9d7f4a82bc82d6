package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player of the stand-in server. What the player is sent, and each change of
 * the display or list name, is printed.
 */
public class Player implements LivingEntity, CommandSender {
	private final Server server;
	private final String name;
	private String displayName;
	private String listName;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
		this.displayName = name;
		this.listName = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean isOp() {
		return server.isOp(name);
	}

	/**
	 * Follows the defaults that the loaded plugin.yml files declare; an undeclared node is an
	 * operator's only.
	 */
	public boolean hasPermission(String node) {
		String given = server.getPermissionDefault(node);
		return given == null || given.equals("op") ? isOp() : given.equals("true");
	}

	public World getWorld() {
		return server.getWorld();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		server.print(name + "'s display name is now " + displayName);
	}

	public void setPlayerListName(String listName) {
		if (listName.length() > 16)
			throw new IllegalArgumentException("Player list names can be 16 characters long at most");
		for (Player other : server.getOnlinePlayers()) {
			if (other != this && other.listName.equals(listName))
				throw new IllegalArgumentException(listName + " is already another player's list name");
		}
		this.listName = listName;
		server.print(name + "'s list name is now " + listName);
	}
}
