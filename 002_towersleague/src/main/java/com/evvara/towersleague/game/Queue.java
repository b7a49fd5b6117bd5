/*
 * Holds players waiting for a match in one shared list, in join order. Each join fires the join
 * events. Once the list holds exactly maxplayers * 2 players, start builds a new Arena and moves
 * that many players from the front of the queue into it. It then starts the arena's game and fires
 * the match events with those players.
 */
package com.evvara.towersleague.game;

import com.evvara.towersleague.api.events.QueuePlayerJoinEvent;
import com.evvara.towersleague.api.events.QueuePlayerLeaveEvent;
import com.evvara.towersleague.api.events.QueuePlayersMatchEvent;
import com.evvara.towersleague.api.events.TLEvent;
import com.evvara.towersleague.api.events.TLEventType;

import java.util.ArrayList;
import java.util.List;

public class Queue {

    private static final List<TLPlayer> players = new ArrayList<>();
    /**
     * A match takes twice this many players; at 0 no join can bring the list to the start size, so
     * no match ever starts.
     */
    public static int maxplayers = 0;

    public static void addPlayer(TLPlayer player) {
        players.add(player);
        TLEvent.getEvents(TLEventType.QUEUE_PLAYER_JOIN).stream().forEach(event -> ((QueuePlayerJoinEvent) event).execute(player));
        if (players.size() == (maxplayers * 2)) {
            start();
        }
    }

    public static void removePlayer(TLPlayer player) {
        players.remove(player);
        // The leave events fire even when the player was not in the queue.
        TLEvent.getEvents(TLEventType.QUEUE_PLAYER_LEAVE).stream().forEach(event -> ((QueuePlayerLeaveEvent) event).execute(player));
    }

    public static boolean isPlayer(TLPlayer player) {
        return players.contains(player);
    }

    public static void start() {
        // The arena is built before any player is taken, so if its constructor throws, the queue
        // is left as it was.
        Arena arena = new Arena();
        for (int i = 0; i < (maxplayers * 2); i++) {
            // Always take the head of the queue, since removing shifts the remaining players.
            arena.players.add(players.get(0));
            players.remove(0);
        }
        arena.startGame();
        TLEvent.getEvents(TLEventType.QUEUE_PLAYER_MATCH).stream().forEach(event -> ((QueuePlayersMatchEvent) event).execute(arena.players));
    }

}
