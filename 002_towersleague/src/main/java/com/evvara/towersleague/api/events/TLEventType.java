package com.evvara.towersleague.api.events;

/**
 * Kinds of queue events; TLEvent.getEvents filters registered handlers by these values.
 */
public enum TLEventType {
	
	QUEUE_PLAYER_JOIN, QUEUE_PLAYER_LEAVE, QUEUE_PLAYER_MATCH;
}
