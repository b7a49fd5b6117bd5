/*
 * Base for handlers run when the queue matches players; its constructor tags it
 * QUEUE_PLAYER_MATCH.
 */
package com.evvara.towersleague.api.events;

import com.evvara.towersleague.game.TLPlayer;

import java.util.List;

public abstract class QueuePlayersMatchEvent extends TLEvent{

	public QueuePlayersMatchEvent() {
		type = TLEventType.QUEUE_PLAYER_MATCH;
	}

	public abstract void execute(List<TLPlayer> players);
}
