package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.DrmBaseEvent;

/**
 * This class represents the DRM Validation event.
 * This class extends {@link #DrmBaseEvent}.
 *
 */
public final class DrmValidationEvent extends DrmBaseEvent {

	public DrmValidationEvent() {
		super(VstbEventListEnum.DRM_VALIDATION.getEventId(), VstbEventListEnum.DRM_VALIDATION.getEventName());
	}

	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& (super.getDrmData() != null);
	}
}
