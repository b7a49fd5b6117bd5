package com.evvara.towersleague.api.events;

import com.evvara.towersleague.game.TLPlayer;

/**
 * Base for handlers that run when a player leaves the queue.
 */
public abstract class QueuePlayerLeaveEvent extends TLEvent{

	public QueuePlayerLeaveEvent() {
		// This type lets getEvents pick out these handlers by kind.
		type = TLEventType.QUEUE_PLAYER_LEAVE;
	}

	/** Called when someone leaves the queue
	 * @param player Player who left the queue
	 */
	public abstract void execute(TLPlayer player);
}
