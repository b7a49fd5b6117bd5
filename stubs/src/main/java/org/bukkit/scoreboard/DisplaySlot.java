/* Stand-in for Bukkit's DisplaySlot, not the real Bukkit API. */
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
