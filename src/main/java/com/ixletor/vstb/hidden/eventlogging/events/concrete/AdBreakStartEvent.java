package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AdvertisingBaseEvent;

/**
 * This event is generated when VSTB app detects the start of an Ad break. Ad break is a block of Ads which plays in sequence. Ad break consists of one or many Ads.
 * This class extends {@link #AdvertisingBaseEvent} which in turn extends {@link #DrmBaseEvent}.
 *
 */
public class AdBreakStartEvent extends AdvertisingBaseEvent {
	public AdBreakStartEvent() {
		super(VstbEventListEnum.AD_BREAK_START.getEventId(), VstbEventListEnum.AD_BREAK_START.getEventName());
	}
}
