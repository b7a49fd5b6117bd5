/* Stand-in for Bukkit's OfflinePlayer, not the real Bukkit API. */
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    Player getPlayer();
}
