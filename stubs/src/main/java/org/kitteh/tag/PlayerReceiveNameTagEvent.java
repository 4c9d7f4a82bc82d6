package org.kitteh.tag;

import org.bukkit.entity.Player;

/**
 * Stand-in for TagAPI's event: the tag that one player is about to see above another's head.
 */
public class PlayerReceiveNameTagEvent {
	private final Player namedPlayer;
	private String tag;

	public PlayerReceiveNameTagEvent(Player namedPlayer, String tag) {
		this.namedPlayer = namedPlayer;
		this.tag = tag;
	}

	public Player getNamedPlayer() {
		return namedPlayer;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
