package com.evvara.towersleague.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plugin's files. Paths are relative to the server folder: the config and the maps live under
 * plugins/TowersLeague, and each arena's world is a folder named tl_arena_<id>.
 */
public class FileManager {

    /**
     * Relative to the working directory, which is the server folder.
     */
    public static final File CONFIG_FILE = new File("plugins/TowersLeague/config.yml");

    // Loaded once, on first use; the bundled default is written first when the file is missing.
    public static final YamlConfiguration CONFIG_YAML = loadConfig();

    private static YamlConfiguration loadConfig() {
        if (!CONFIG_FILE.exists()) {
            try {
                // This writes plugins/TowersLeague/config.yml, the path of CONFIG_FILE; a failed
                // copy is only logged, and the load below still runs.
                exportResource("/config.yml", "/TowersLeague");
            } catch (IOException ex) {
                Logger.getLogger(FileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return YamlConfiguration.loadConfiguration(CONFIG_FILE);
    }

    /**
     * Copies a resource of the plugin jar into "plugins" + folder, under the resource's own name.
     * Example: ("/classic.zip", "/TowersLeague/maps") writes plugins/TowersLeague/maps/classic.zip.
     */
    public static void exportResource(String resource, String folder) throws IOException {
        File directory = new File("plugins" + folder);
        directory.mkdirs();
        try (InputStream in = FileManager.class.getResourceAsStream(resource)) {
            // Keeps the name after the last '/'. With no '/', lastIndexOf gives -1, so the whole
            // name is kept.
            File target = new File(directory, resource.substring(resource.lastIndexOf('/') + 1));
            // A file of that name that is already there is overwritten.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Unpacks the zip file into the folder, which is made when missing.
     */
    public static void unzip(String zip, String folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(zip).toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries may come without their directory entries, so the parent folders are
                    // made here.
                    file.getParentFile().mkdirs();
                    // Copies only the current entry's bytes; the next getNextEntry moves on to the
                    // following one.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteFolder(String folder) {
        // Null for a plain file or a missing path, which ends the recursion.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file.getPath());
            }
        }
        // Runs after the children are gone, since a non-empty directory is not deleted. A failed
        // delete is ignored.
        new File(folder).delete();
    }

    /**
     * Deletes the arena worlds that a crash or stop left in the server folder.
     */
    public static void clearUnusedArenaWorlds() {
        // Only the top level of the server folder is searched, e.g. tl_arena_3.
        File[] files = new File(".").listFiles((directory, name) -> name.startsWith("tl_arena_"));
        if (files != null) {
            for (File file : files) {
                deleteFolder(file.getPath());
            }
        }
    }
}
