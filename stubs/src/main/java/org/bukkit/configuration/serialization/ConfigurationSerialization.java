package org.bukkit.configuration.serialization;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's registry of serializable classes. A saved object's map names its class
 * under "=="; a registered class is built back through its Map constructor.
 */
public class ConfigurationSerialization {
	public static final String SERIALIZED_TYPE_KEY = "==";

	private static final Map<String, Class<? extends ConfigurationSerializable>> classes = new HashMap<String, Class<? extends ConfigurationSerializable>>();

	public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
		classes.put(clazz.getName(), clazz);
	}

	public static ConfigurationSerializable deserializeObject(Map<?, ?> map) {
		Class<? extends ConfigurationSerializable> clazz = classes.get(map.get(SERIALIZED_TYPE_KEY));
		if (clazz == null)
			throw new IllegalArgumentException("Class " + map.get(SERIALIZED_TYPE_KEY) + " is not registered");
		try {
			return clazz.getConstructor(Map.class).newInstance(map);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Could not build " + clazz.getName(), e);
		}
	}
}
