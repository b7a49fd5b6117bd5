/* Stand-in for Bukkit's Team, not the real Bukkit API. */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;

public class Team {

    private final Scoreboard board;
    private final String name;
    private final Set<OfflinePlayer> players = new LinkedHashSet<>();

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    /** The stand-in leaves hits between team mates to the plug-in: it stops none itself. */
    public void setAllowFriendlyFire(boolean allowFriendlyFire) {
    }

    /** The stand-in shows no name tags, so a prefix changes nothing. */
    public void setPrefix(String prefix) {
    }

    public void addPlayer(OfflinePlayer player) {
        // Unlike Bukkit, this leaves the player on any other team of the board.
        players.add(player);
    }

    /** A member is known by their id, as a real team knows them by name, whichever login it was. */
    public boolean hasPlayer(OfflinePlayer player) {
        return players.stream().anyMatch(member -> member.getPlayer().getUniqueId().equals(player.getPlayer().getUniqueId()));
    }

    /** A copy of the team's players. */
    public Set<OfflinePlayer> getPlayers() {
        return new LinkedHashSet<>(players);
    }

    public void unregister() {
        board.teams.remove(name);
    }
}
