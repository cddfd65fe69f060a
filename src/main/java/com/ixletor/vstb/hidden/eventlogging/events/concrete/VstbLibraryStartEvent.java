package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AppStateBaseEvent;

/**
 * 
 * This event is generated whenever the VSTB Library is started.
 */
public final class VstbLibraryStartEvent extends AppStateBaseEvent {
	public VstbLibraryStartEvent() {
		super(VstbEventListEnum.VSTB_LIB_START.getEventId(), VstbEventListEnum.VSTB_LIB_START.getEventName());
	}
}
