package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * Stand-in for the event of a player dying; the server broadcasts the death message it ends with.
 */
public class PlayerDeathEvent extends EntityDeathEvent {
	private String deathMessage;

	public PlayerDeathEvent(Player player, String deathMessage) {
		super(player);
		this.deathMessage = deathMessage;
	}

	public String getDeathMessage() {
		return deathMessage;
	}

	public void setDeathMessage(String deathMessage) {
		this.deathMessage = deathMessage;
	}
}
