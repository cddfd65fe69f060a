package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AdvertisingBaseEvent;

/**
 * This event is generated when VSTB app detects the end of an Ad break. Ad break is a block of Ads which plays in sequence. Ad break consists of one or many Ads.
 * This class extends {@link #AdvertisingBaseEvent} which in turn extends {@link #DrmBaseEvent}.
 *
 */
public class AdBreakCompleteEvent extends AdvertisingBaseEvent {
	public AdBreakCompleteEvent() {
		super(VstbEventListEnum.AD_BREAK_COMPLETE.getEventId(), VstbEventListEnum.AD_BREAK_COMPLETE.getEventName());
	}
}
