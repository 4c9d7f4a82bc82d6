package org.bukkit;

/**
 * Stand-in for a game world. The stand-in server has no weather or lightning, so these do nothing.
 */
public class World {
	public void strikeLightningEffect(Location where) {
	}

	public void setThunderDuration(int duration) {
	}

	public void setThundering(boolean thundering) {
	}
}
