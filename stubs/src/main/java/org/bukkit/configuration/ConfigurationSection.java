/* Stand-in for Bukkit's ConfigurationSection, not the real Bukkit API: nested maps read and written
 * by dotted paths. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ConfigurationSection {

    /** The key that marks a map as a saved object, as Bukkit writes it; a Location is such a map. */
    protected static final String TYPE_KEY = "==";

    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** A section for a nested map, a Location for a saved location, else the value itself. */
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
            return section == null ? null : section.get(path.substring(dot + 1));
        }
        Object value = map.get(path);
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> child = (Map<String, Object>) value;
        if (Location.class.getName().equals(child.get(TYPE_KEY))) {
            return new Location(Bukkit.getWorld((String) child.get("world")), number(child.get("x")),
                    number(child.get("y")), number(child.get("z")));
        }
        return new ConfigurationSection(child);
    }

    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** 0 when the value is absent or not a number. */
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<String> getStringList(String path) {
        Object value = get(path);
        List<String> list = new ArrayList<>();
        // Every item becomes text, even null and nested ones; Bukkit keeps only strings and
        // primitive wrappers.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    /** The keys of this section; the stand-in lists only the top level, as getKeys(false) does. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // A null value stays as a key, where Bukkit's set removes the key.
            map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof Map)) {
            map.put(key, new LinkedHashMap<String, Object>());
        }
        new ConfigurationSection((Map<String, Object>) map.get(key)).set(path.substring(dot + 1), value);
    }
}
