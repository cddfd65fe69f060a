package com.ixletor.vstb.hidden.eventlogging.events.base;

import com.ixletor.vstb.hidden.eventlogging.events.model.AdvertisingParam;

/**
 * This event base class is extended by the advertising events that need advertising parameter as a required field.
 * This class extends {@link #DrmBaseEvent}.
 *
 */
public class AdvertisingBaseEvent extends DrmBaseEvent {
	private AdvertisingParam advertising;

	/**
	 * @param eventId EventId is the identifier that unique every event
	 * @param eventName EventName is the string that represents the Event
	 */
	public AdvertisingBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}

	public AdvertisingParam getAdvertising() {
		return advertising;
	}

	public void setAdvertising(AdvertisingParam advertising) {
		this.advertising = advertising;
	}
}
