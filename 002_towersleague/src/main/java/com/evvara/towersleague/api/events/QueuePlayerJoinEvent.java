package com.evvara.towersleague.api.events;

import com.evvara.towersleague.game.TLPlayer;

/**
 * Base for handlers that run when a player joins the queue.
 */
public abstract class QueuePlayerJoinEvent extends TLEvent{

	public QueuePlayerJoinEvent() {
		// This type lets getEvents pick out these handlers by kind.
		type = TLEventType.QUEUE_PLAYER_JOIN;
	}

	/** Called when someone enters the queue
	 * @param player Player who entered the queue
	 */
	public abstract void execute(TLPlayer player);
}
