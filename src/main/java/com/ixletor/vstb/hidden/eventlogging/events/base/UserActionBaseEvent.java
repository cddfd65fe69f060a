package com.ixletor.vstb.hidden.eventlogging.events.base;

import com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent;

/**
 *
 * This event base class is extended by the user action events.<br>
 * This class extends {@link #VstbBaseEvent}.
 *
 */
public class UserActionBaseEvent extends VstbBaseEvent {
	public UserActionBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}
}
