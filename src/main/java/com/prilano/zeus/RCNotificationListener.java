package com.prilano.zeus;

/**
 * Callbacks from RCNotification; onNotificationServiceConnected runs after the service has
 * switched to the user's database.
 */
public interface RCNotificationListener {
	void onNotificationReceived(RCNotificationItem n);
	void onNotificationServiceConnected();
}
