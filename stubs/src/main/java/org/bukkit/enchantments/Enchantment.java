/* Stand-in for Bukkit's Enchantment, not the real Bukkit API: the enchantments that TowersLeague's
 * default config.yml names. */
package org.bukkit.enchantments;

public enum Enchantment {
    DAMAGE_ALL,
    ARROW_DAMAGE,
    DURABILITY;

    /** The enchantment of that name, or null when there is none. */
    public static Enchantment getByName(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
