package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AdvertisingBaseEvent;

/**
 * This event is generated when VSTB app detects the start of an Ad.
 * This class extends {@link #AdvertisingBaseEvent} which in turn extends {@link #DrmBaseEvent}.
 *
 */
public final class AdPlaybackStartEvent extends AdvertisingBaseEvent {
	public AdPlaybackStartEvent() {
		super(VstbEventListEnum.AD_PLAYBACK_START.getEventId(), VstbEventListEnum.AD_PLAYBACK_START.getEventName());
	}
	
	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& (super.getAdvertising() != null);
	}
}
