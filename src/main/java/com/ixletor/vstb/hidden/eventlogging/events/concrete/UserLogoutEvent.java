package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.UserAuthActionBaseEvent;

/**
 *
 * This class corresponds to the Logout event from enum {@link VstbEventListEnum}.<br>
 * This class extends {@link #UserAuthActionBaseEvent}.
 *
 */
public class UserLogoutEvent extends UserAuthActionBaseEvent {

	public UserLogoutEvent() {
		super(VstbEventListEnum.USER_LOGOUT.getEventId(), VstbEventListEnum.USER_LOGOUT.getEventName());
	}
}
