package org.bukkit.configuration.file;

/**
 * Stand-in for a file configuration's options: whether saving writes the defaults' missing keys.
 */
public class FileConfigurationOptions {
	private boolean copyDefaults;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults() {
		return copyDefaults;
	}
}
