/* Stand-in for the Minecraft server, not the real one: it keeps the worlds, the players, the event
 * listeners, the scoreboards and the tick scheduler. No terrain, physics or networking. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    /** Loads the world kept in the folder of that name; a loaded world is returned as it is. */
    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** As on a real server, a world that online players are still in is not unloaded. */
    public boolean unloadWorld(World world, boolean save) {
        // Unlike a real server, which also refuses to unload its main world, this stub may unload
        // any world.
        if (players.values().stream().anyMatch(player -> player.isOnline() && player.getWorld() == world)) {
            return false;
        }
        return worlds.remove(world.getName()) != null;
    }

    /** Every player who has joined since the server started, online or not, by name. */
    public Map<String, Player> getPlayers() {
        return players;
    }
}
