package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.UserAuthActionBaseEvent;

/**
 *
 * This class corresponds to the Login event from enum {@link VstbEventListEnum}.<br>
 * This class extends {@link UserAuthActionBaseEvent}.
 *
 */
public class UserLoginEvent extends UserAuthActionBaseEvent {

	private UserActionStatus loginResult;

	public UserLoginEvent() {
		super(VstbEventListEnum.USER_LOGIN.getEventId(), VstbEventListEnum.USER_LOGIN.getEventName());
	}

	public UserActionStatus getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(UserActionStatus loginResult) {
		this.loginResult = loginResult;
	}

	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& loginResult != null;
	}
}
