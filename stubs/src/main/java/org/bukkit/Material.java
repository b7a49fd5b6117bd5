/* Stand-in for Bukkit's Material, not the real Bukkit API: the materials that TowersLeague's code
 * and its default config.yml name. */
package org.bukkit;

import java.util.Arrays;

public enum Material {
    AIR,
    STONE,
    CHEST,
    STAINED_CLAY,
    IRON_SWORD,
    BOW,
    ARROW,
    COOKED_BEEF,
    GOLDEN_APPLE;

    /** The material of that name, or null when there is none. */
    public static Material getMaterial(String name) {
        return Arrays.stream(values()).filter(material -> material.name().equals(name)).findFirst().orElse(null);
    }
}
