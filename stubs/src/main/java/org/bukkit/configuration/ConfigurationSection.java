/*
 * Holds values in insertion order and walks dotted paths one section at a time; toMap and fromMap
 * turn sections and serializable objects to and from plain maps for YAML.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

/**
 * Stand-in for Bukkit's configuration section: values under dotted paths, with nested sections.
 */
public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Set<String> getKeys(boolean deep) {
		// The deep flag is ignored, so only top-level keys come back; Bukkit's own section also
		// lists the keys of nested sections when deep is true.
		return new LinkedHashSet<String>(values.keySet());
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	/**
	 * Setting null removes the value.
	 */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				values.remove(path);
			else
				values.put(path, value);
			return;
		}
		Object child = values.get(path.substring(0, dot));
		if (!(child instanceof ConfigurationSection)) {
			if (value == null)
				return;
			child = createSection(path.substring(0, dot));
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}

	/**
	 * A new list, which the caller may change.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		}
		return list;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * The values as plain maps for YAML: a serializable object becomes its map with a "==" key
	 * naming its class.
	 */
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof ConfigurationSection) {
				value = ((ConfigurationSection) value).toMap();
			}
			else if (value instanceof ConfigurationSerializable) {
				Map<String, Object> object = new LinkedHashMap<String, Object>();
				object.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, value.getClass().getName());
				object.putAll(((ConfigurationSerializable) value).serialize());
				value = object;
			}
			map.put(entry.getKey(), value);
		}
		return map;
	}

	/**
	 * Reads plain maps from YAML back: a map with a "==" key becomes an object of that class,
	 * another map a section.
	 */
	protected void fromMap(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Map && ((Map<?, ?>) value).containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
				value = ConfigurationSerialization.deserializeObject((Map<?, ?>) value);
			}
			else if (value instanceof Map) {
				ConfigurationSection section = new ConfigurationSection();
				section.fromMap((Map<?, ?>) value);
				value = section;
			}
			values.put(String.valueOf(entry.getKey()), value);
		}
	}
}
