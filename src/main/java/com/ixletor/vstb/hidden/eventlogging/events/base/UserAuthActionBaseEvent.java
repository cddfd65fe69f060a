package com.ixletor.vstb.hidden.eventlogging.events.base;

/**
 *
 * This event base class is extended by the sign-in and sign-out events: what started the action
 * and how it ended.<br>
 * This class extends {@link UserActionBaseEvent}.
 *
 */
public class UserAuthActionBaseEvent extends UserActionBaseEvent {

	/** What started the sign-in or sign-out. */
	public enum UserActionType {
		auto, manual
	}

	/** How the sign-in ended. */
	public enum UserActionStatus {
		success, fail
	}

	private UserActionType loginLogoutTrigger;

	public UserAuthActionBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}

	public UserActionType getLoginLogoutTrigger() {
		return loginLogoutTrigger;
	}

	public void setLoginLogoutTrigger(UserActionType loginLogoutTrigger) {
		this.loginLogoutTrigger = loginLogoutTrigger;
	}
}
