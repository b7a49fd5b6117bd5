/* Stand-in for Bukkit's WorldCreator, not the real Bukkit API. */
package org.bukkit;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
