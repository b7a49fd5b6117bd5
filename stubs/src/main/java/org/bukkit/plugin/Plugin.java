/* Stand-in for Bukkit's Plugin, not the real Bukkit API. */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    Logger getLogger();
}
