/*
 * Builds one scoreboard per arena that holds its blue and red teams, their point totals and a
 * sidebar showing map, clock and points. Players join a side through addPlayer, which also
 * switches them onto this board. addScore and setTime change the state and then rebuild the
 * sidebar through updateInfo. clear() unregisters the board's teams and objectives. The static
 * arenas map and getFreeArena choose or create an arena to join.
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
     * Static, so it is shared by every manager; getFreeArena searches it.
     */
    public static Map<Integer, Arena> arenas = new HashMap<>();

    private Scoreboard board;

    private Team red;
    private Team blue;

    private Score blueScore;
    private Score redScore;

    private Objective points;
    private Objective info;

    /**
     * Seconds shown on the sidebar clock; it stays 0 until setTime is called.
     */
    private int time;

    public ArenaManager(Arena arena) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        this.board = manager.getNewScoreboard();

        // Each team name carries the arena id.
        this.blue = board.registerNewTeam("blue-" + arena.id);
        this.red = board.registerNewTeam("red-" + arena.id);

        blue.setAllowFriendlyFire(false);
        red.setAllowFriendlyFire(false);

        blue.setPrefix("§9");
        red.setPrefix("§c");

        // Has no display slot, so its scores act only as the stored team totals that the sidebar
        // lines copy.
        points = board.registerNewObjective("points", "dummy");

        blueScore = points.getScore("§9Blue");
        blueScore.setScore(0);
        redScore = points.getScore("§cRed");
        redScore.setScore(0);

        info = board.registerNewObjective("info", "dummy");
        info.setDisplayName("§6Towers League");
        info.setDisplaySlot(DisplaySlot.SIDEBAR);
        info.getScore("§fMap: §7Classic").setScore(9);
        info.getScore("§fTime:§f    0:" + time).setScore(8);
        info.getScore("§fMap: §7Classic").setScore(7);
        info.getScore("§f     §7       ").setScore(6);
        info.getScore("§fPoints: §7    ").setScore(5);
        info.getScore("§9Blue:§f      " + blueScore.getScore()).setScore(4);
        info.getScore("§cRed: §f      " + redScore.getScore()).setScore(3);

    }

    /**
     * Returns the first arena found in WAITING state. HashMap order is not fixed, so which one is
     * picked is not fixed either. Only if none is waiting is a new Arena created; it puts itself
     * into the map.
     */
    public static Arena getFreeArena() {
        return arenas.entrySet().stream()
                .filter(entry -> entry.getValue().status == ArenaStatus.WAITING)
                .map(entry -> entry.getValue())
                .findFirst().orElseGet(Arena::new);
    }

    public void clear() {
        board.clearSlot(DisplaySlot.SIDEBAR);
        red.unregister();
        blue.unregister();
        points.unregister();
        info.unregister();
    }

    /**
     * Every player is moved onto this board, but a GREEN player joins neither team.
     */
    public void addPlayer(TLPlayer player, TLTeam team) {
        player.getPlayer().setScoreboard(board);
        if (team == TLTeam.BLUE) {
            blue.addPlayer(player.getPlayer());
        }

        if (team == TLTeam.RED) {
            red.addPlayer(player.getPlayer());
        }
    }

    /**
     * Returns null for GREEN, so callers must handle that case.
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
     * Red is checked first. A player on neither team is reported as GREEN.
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
     * Any other team leaves both totals unchanged, but the sidebar is still rebuilt.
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

    /**
     * Returns 0 for GREEN, so a GREEN total cannot be told apart from an empty one.
     */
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

    /**
     * Sidebar entries are keyed by their text, so changed lines such as the clock would leave
     * their old entries behind. Dropping and re-registering the objective clears them. An
     * objective must be in the sidebar slot, so this must not run after clear().
     */
    private void updateInfo() {
        board.getObjective(DisplaySlot.SIDEBAR).unregister();
        info = board.registerNewObjective("info", "dummy");
        info.setDisplayName("§6Towers League");
        info.setDisplaySlot(DisplaySlot.SIDEBAR);
        info.getScore(" ").setScore(9);
        info.getScore("§fMap: §7Classic").setScore(8);
        // Splits seconds into minutes and zero-padded seconds, for example 125 gives 125 / 60 = 2
        // and 125 % 60 = 5, so "2:05".
        info.getScore("§fTime: §7" + time / 60 + ":" + String.format("%02d", time % 60)).setScore(7);
        info.getScore("§fMap: §7Classic").setScore(6);
        info.getScore("                    ").setScore(5);
        info.getScore("§fPoints:").setScore(4);
        info.getScore("§9Blue: §f" + blueScore.getScore()).setScore(3);
        info.getScore("§cRed:  §f" + redScore.getScore()).setScore(2);
    }
}
