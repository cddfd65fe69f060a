package com.ixletor.vstb.hidden.eventlogging.events.base;

import com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent;

/**
 * This event base class is extended by the application state events like start, background, foreground and shut down events.
 * <p>
 *  This class extends {@link #VstbBaseEvent}.
 * </p>
 *
 */
public class AppStateBaseEvent extends VstbBaseEvent {
	/**
	 * @param eventId - EventId is the identifier that unique every event
	 * @param eventName - EventName is the string that represents the Event
	 */
	public AppStateBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}
}
