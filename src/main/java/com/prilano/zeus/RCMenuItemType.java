package com.prilano.zeus;

/**
 * Kinds of entries shown in the menu; User marks an entry added by the host app.
 */
public enum RCMenuItemType {
	/// Sign-in menu.
	SignIn,
	
	/// Sign-out menu.
	SignOut,
	
	/// Profile menu.
	Profile,
	
	/// Notification menu.
	Notification,
	
	/// Terms and Conditions menu.
	TermsConditions,
	
	/// Help menu.
	Help,
	
	/// About menu.
	About,
	
	/// User supplied menu entry.
	User
}
