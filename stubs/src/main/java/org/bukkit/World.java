/* Stand-in for Bukkit's World, not the real Bukkit API: a named set of blocks, air until set. */
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The same Block each time for one block position. */
    public Block getBlockAt(Location location) {
        // Bukkit hands out a new, equal Block each call.
        List<Integer> key = Arrays.asList(floor(location.getX()), floor(location.getY()), floor(location.getZ()));
        return blocks.computeIfAbsent(key, k -> new Block());
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    /** The stand-in saves no world, so there is nothing to turn off. */
    public void setAutoSave(boolean autoSave) {
    }
}
