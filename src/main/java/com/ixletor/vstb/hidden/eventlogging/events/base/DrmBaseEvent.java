package com.ixletor.vstb.hidden.eventlogging.events.base;

import com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent;
import com.ixletor.vstb.hidden.eventlogging.events.model.DrmDataParam;

/**
 *
 * This event base class is extended by the DRM events that need DRM parameter as a required field.
 * This class extends {@link #VstbBaseEvent}.
 */
public class DrmBaseEvent extends VstbBaseEvent {
	private DrmDataParam drmData;
	public static boolean drmAvailable;
	
	/**
	 * @param eventId EventId is the identifier that unique every event
	 * @param eventName EventName is the string that represents the Event
	 */
	public DrmBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}

	public DrmDataParam getDrmData() {
		return drmData;
	}

	public void setDrmData(DrmDataParam drmData) {
		this.drmData = drmData;
	}
}
