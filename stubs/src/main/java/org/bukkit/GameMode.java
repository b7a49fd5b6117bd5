/* Stand-in for Bukkit's GameMode, not the real Bukkit API. */
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    SPECTATOR
}
