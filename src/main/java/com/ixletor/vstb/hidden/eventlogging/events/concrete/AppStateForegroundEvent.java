package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AppStateBaseEvent;

/**
 * This event is generated when the VSTB App comes to foreground from the background.
 *
 */
public final class AppStateForegroundEvent extends AppStateBaseEvent {
	public AppStateForegroundEvent() {
		super(VstbEventListEnum.APP_FOREGROUND.getEventId(), VstbEventListEnum.APP_FOREGROUND.getEventName());
	}
}
