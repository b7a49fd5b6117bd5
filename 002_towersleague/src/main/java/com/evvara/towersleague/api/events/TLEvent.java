package com.evvara.towersleague.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of named event handlers, shared by the whole plugin through static state.
 */
public class TLEvent {

	/**
	 * Each subclass sets this in its constructor; a plain TLEvent keeps null and never matches any
	 * type.
	 */
	protected TLEventType type = null;

	public static final Map<String, TLEvent> events = new HashMap<String, TLEvent>();

	/** Register an event
	 * @param name Event can be identified as
	 * @param event Event to register
	 */
	public static void registerEvent(String name, TLEvent event){
		// Registering an existing name replaces the earlier handler.
		events.put(name, event);
	}

	/** Unregister an event
	 * @param name Name of the event to unregister
	 */
	public static void unregisterEvent(String name){
		events.remove(name);
	}

	/** Gets all the events with specific TLEventType
	 * @param type Type of the TLEvents
	 * @return A list of TLEvents with specific TLEventType
	 */
	public static List<TLEvent> getEvents(TLEventType type){
		// Returns a new list each call, and the order is not fixed because the map is a HashMap.
		final List<TLEvent> ev = new ArrayList<TLEvent>();
		events.entrySet().stream().filter((entry) -> (entry.getValue().type == type)).forEach((entry) -> {
			ev.add(entry.getValue());
		});
		return ev;
	}
}
