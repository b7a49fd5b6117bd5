/*
 * Keeps the global map of running arenas by id. For each arena it also holds one scoreboard with
 * the blue and red teams, the two team scores and a sidebar. Players see the sidebar once
 * addPlayer puts them on this board. updateInfo rebuilds the sidebar from scratch each time
 * setTime or addScore changes the time or a score, and clear takes the teams and objectives down
 * when the arena is removed.
 */
package com.evvara.towersleague.utils;

import com.evvara.towersleague.game.Arena;
import com.evvara.towersleague.game.TLPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class ArenaManager {

    /**
     * Shared by all arenas; Arena's constructor claims an id here and Arena.unregister frees it.
     */
    public static Map<Integer, Arena> arenas = new HashMap<>();

    private Scoreboard board;
    private Team red;
    private Team blue;
    private Score blueScore;
    private Score redScore;
    private Objective points;
    private Objective info;
    private int time;

    public ArenaManager(Arena arena) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        board = manager.getNewScoreboard();
        // Team names carry the arena id, for example blue-3 and red-3.
        blue = board.registerNewTeam("blue-" + arena.id);
        red = board.registerNewTeam("red-" + arena.id);
        // With friendly fire off, members of the same team cannot hurt each other.
        blue.setAllowFriendlyFire(false);
        red.setAllowFriendlyFire(false);
        blue.setPrefix("§9");
        red.setPrefix("§c");

        //Create points scoreboard.
        points = board.registerNewObjective("points", "dummy");
        blueScore = points.getScore("§9Blue");
        blueScore.setScore(0);
        redScore = points.getScore("§cRed");
        redScore.setScore(0);

        //Create info scoreboard.
        info = board.registerNewObjective("info", "dummy");
        info.setDisplayName("§6Towers League");
        info.setDisplaySlot(DisplaySlot.SIDEBAR);
        info.getScore("§fMap: §7Classic").setScore(9);
        // The time is still 0 at this point; setTime replaces this whole sidebar every second.
        info.getScore("§fTime:§f    0:" + time).setScore(8);
        info.getScore("§fMap: §7Classic").setScore(7);
        info.getScore("§f     §7       ").setScore(6);
        info.getScore("§fPoints: §7    ").setScore(5);
        info.getScore("§9Blue:§f      " + blueScore.getScore()).setScore(4);
        info.getScore("§cRed: §f      " + redScore.getScore()).setScore(3);
    }

    public void clear() {
        board.clearSlot(DisplaySlot.SIDEBAR);
        red.unregister();
        blue.unregister();
        points.unregister();
        info.unregister();
    }

    public void addPlayer(TLPlayer player, TLTeam team) {
        // Setting the board is what shows this arena's sidebar to the player; a team other than
        // BLUE or RED gets the board but joins no team.
        player.getPlayer().setScoreboard(board);
        if (team == TLTeam.BLUE) {
            blue.addPlayer(player.getPlayer());
        }
        if (team == TLTeam.RED) {
            red.addPlayer(player.getPlayer());
        }
    }

    /**
     * Returns null for any team other than BLUE or RED.
     */
    public Set<OfflinePlayer> getPlayers(TLTeam team) {
        if (team == TLTeam.BLUE) {
            return blue.getPlayers();
        }
        if (team == TLTeam.RED) {
            return red.getPlayers();
        }
        return null;
    }

    /**
     * A player who is on neither team is reported as GREEN.
     */
    public TLTeam getTeam(TLPlayer player) {
        if (red.hasPlayer(player.getPlayer())) {
            return TLTeam.RED;
        }
        if (blue.hasPlayer(player.getPlayer())) {
            return TLTeam.BLUE;
        }
        return TLTeam.GREEN;
    }

    /**
     * Any other team leaves both scores unchanged but still refreshes the sidebar.
     */
    public void addScore(TLTeam team, int amount) {
        if (team == TLTeam.BLUE) {
            blueScore.setScore(blueScore.getScore() + amount);
        }
        if (team == TLTeam.RED) {
            redScore.setScore(redScore.getScore() + amount);
        }
        updateInfo();
    }

    public int getScore(TLTeam team) {
        if (team == TLTeam.BLUE) {
            return blueScore.getScore();
        }
        if (team == TLTeam.RED) {
            return redScore.getScore();
        }
        return 0;
    }

    public void setTime(int time) {
        this.time = time;
        updateInfo();
    }

    private void updateInfo() {
        // The old sidebar objective is removed before a new one named info is registered, because
        // objective names must be unique within a scoreboard.
        board.getObjective(DisplaySlot.SIDEBAR).unregister();
        info = board.registerNewObjective("info", "dummy");
        info.setDisplayName("§6Towers League");
        info.setDisplaySlot(DisplaySlot.SIDEBAR);
        info.getScore(" ").setScore(9);
        info.getScore("§fMap: §7Classic").setScore(8);
        // Shows minutes and zero-padded seconds; for example, 125 seconds gives 2:05.
        info.getScore("§fTime: §7" + (time / 60) + ":" + String.format("%02d", time % 60)).setScore(7);
        info.getScore("§fMap: §7Classic").setScore(6);
        info.getScore("                    ").setScore(5);
        info.getScore("§fPoints:").setScore(4);
        info.getScore("§9Blue: §f" + blueScore.getScore()).setScore(3);
        info.getScore("§cRed:  §f" + redScore.getScore()).setScore(2);
    }

}
