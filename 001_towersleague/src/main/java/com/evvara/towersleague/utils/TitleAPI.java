package com.evvara.towersleague.utils;

import org.bukkit.entity.Player;

/**
 * Titles shown on a player's screen; times are in ticks.
 */
public class TitleAPI {

    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        // Bukkit's sendTitle takes the two texts first, then the three times.
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }
}
