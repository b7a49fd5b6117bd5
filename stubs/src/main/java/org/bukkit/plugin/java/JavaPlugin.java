/* Stand-in for Bukkit's JavaPlugin, not the real Bukkit API. */
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public Logger getLogger() {
        // Unlike Bukkit's, messages carry no plug-in name prefix.
        return Logger.getLogger(getClass().getName());
    }
}
