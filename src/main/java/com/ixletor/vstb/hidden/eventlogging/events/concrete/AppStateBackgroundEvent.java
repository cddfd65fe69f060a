package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AppStateBaseEvent;

/**
 * This event is used to indicate that app goes into background from foreground.
 *
 */
public final class AppStateBackgroundEvent extends AppStateBaseEvent {
	public AppStateBackgroundEvent() {
		super(VstbEventListEnum.APP_BACKGROUND.getEventId(), VstbEventListEnum.APP_BACKGROUND.getEventName());
	}
}
