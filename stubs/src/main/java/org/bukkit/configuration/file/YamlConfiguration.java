/* Stand-in for Bukkit's YamlConfiguration, not the real Bukkit API: YAML goes through SnakeYAML, and
 * a Location is saved as a map marked with its type, so that it is read back as a Location. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** The file's YAML; an empty configuration when it is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Malformed YAML, or YAML whose top level is not a map, throws here; Bukkit logs
                // both and returns an empty configuration.
                map = new Yaml().load(reader);
            } catch (IOException ex) {
                Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, ex);
            }
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Bukkit's save first creates missing parent folders; this one fails when the folder
            // does not exist.
            new Yaml(options).dump(plain(map), writer);
        }
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map) && !(value instanceof Location)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> map.put(String.valueOf(key), plain(child)));
        } else {
            Location location = (Location) value;
            map.put(TYPE_KEY, Location.class.getName());
            map.put("world", location.getWorld().getName());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
        }
        return map;
    }
}
