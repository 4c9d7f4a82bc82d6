package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * Stand-in for Bukkit's mark of a class saved in configurations as the map it gives.
 */
public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
