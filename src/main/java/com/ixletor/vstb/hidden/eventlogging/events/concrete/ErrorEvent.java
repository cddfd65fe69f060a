/*
 * Holds a generic error event under the ERROR id and name: an error parameter plus optional DRM
 * data, advertising data and page name. It extends VstbBaseEvent directly, so it keeps its own DRM
 * and advertising fields instead of inheriting them from DrmBaseEvent or AdvertisingBaseEvent.
 */
package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent;
import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.model.AdvertisingParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.DrmDataParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.EventErrorParam;

/**
 * This is a generic class to log all the possible error events.
 *
 */
public final class ErrorEvent extends VstbBaseEvent {
	private EventErrorParam error;
	private DrmDataParam drmData;
	private AdvertisingParam advertising;
	private String page;

	public ErrorEvent() {
		super(VstbEventListEnum.ERROR.getEventId(), VstbEventListEnum.ERROR.getEventName());
	}

	/**
	 * The error accessors are named getEventError and setEventError, but they read and write the
	 * field error.
	 */
	public EventErrorParam getEventError() {
		return error;
	}

	public void setEventError(EventErrorParam eventError) {
		this.error = eventError;
	}

	public DrmDataParam getDrmData() {
		return drmData;
	}

	public void setDrmData(DrmDataParam drmData) {
		this.drmData = drmData;
	}

	public AdvertisingParam getAdvertising() {
		return advertising;
	}

	public void setAdvertising(AdvertisingParam advertising) {
		this.advertising = advertising;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * Passes only when the base checks pass and an error parameter is set; DRM data, advertising
	 * and page may stay null.
	 */
	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& getEventError() != null;
	}
}
