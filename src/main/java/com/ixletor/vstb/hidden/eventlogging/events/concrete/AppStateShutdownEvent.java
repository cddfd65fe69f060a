package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AppStateBaseEvent;

/**
 * This event is generated when the VSTB app is shut down.
 *
 */
public final class AppStateShutdownEvent extends AppStateBaseEvent {
	public AppStateShutdownEvent() {
		super(VstbEventListEnum.APP_SHUTDOWN.getEventId(), VstbEventListEnum.APP_SHUTDOWN.getEventName());
	}
}
