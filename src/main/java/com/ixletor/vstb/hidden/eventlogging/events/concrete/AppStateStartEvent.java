package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AppStateBaseEvent;

/**
 * This event is generated when the VSTB App is started.
 *
 */
public final class AppStateStartEvent extends AppStateBaseEvent {
	public AppStateStartEvent() {
		super(VstbEventListEnum.APP_START.getEventId(), VstbEventListEnum.APP_START.getEventName());
	}
}
