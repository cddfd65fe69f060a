/*
 * Runs one notification end to end under Robolectric. setUp makes bindService calls for
 * RCNotificationService hand out the binder of a service built in this process. The test then
 * connects an RCNotification client, adds a notification through RCNotificationManager, and checks
 * the client, the message center row and the detail page. Finally it deletes the notification. The
 * main looper is idled after each asynchronous step, so queued callbacks have run before anything
 * is asserted.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Notifications: the service stores one, the message center lists it, the detail view pages it,
 * and the message center deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RCNotificationTest {

	/**
	 * The profile JSON; its userId, 1001, is the same id passed to useDB at the end to reopen this
	 * user's notifications.
	 */
	private static final String PROFILE = "{\"userId\":\"1001\"}";

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		RCNotificationService service = Robolectric.setupService(RCNotificationService.class);
		// Without this, a client's bind would not be answered with this service's binder, so
		// connect would reach nothing.
		Shadows.shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, RCNotificationService.class), service.onBind(new Intent()));
	}

	@Test
	public void storesListsPagesAndDeletes() {
		// a client opens the user's notifications, then one is sent
		RCNotification client = new RCNotification(mApp, PROFILE);
		client.connect();
		// Runs the queued connection callback, so the client is connected before the notification
		// is sent.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		RCNotificationManager.getInstance().addNotification("Welcome", "Your account is ready.", RCNotificationItem.P3, mApp);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, client.getAllNotifications().size());

		// The message center reads the profile from the zeus.intent.json extra, so it lists the
		// same user's notifications.
		Intent center = new Intent(mApp, RCMessageCenterActivity.class).putExtra("zeus.intent.json", PROFILE);
		RCMessageCenterActivity activity = Robolectric.buildActivity(RCMessageCenterActivity.class, center).setup().get();
		ListView list = (ListView) activity.findViewById(RCResource.getID(activity, "rc_notification_list"));
		// A ListView under Robolectric has no child rows until populateItems builds them from the
		// adapter, so getChildAt would fail without it.
		Shadows.shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Welcome", ((TextView) row.findViewById(RCResource.getID(activity, "rc_notification_item_title"))).getText().toString());

		// Robolectric only records the Intent from the click, so the detail activity is built from
		// it by hand.
		row.performClick();
		Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
		RCMessageDetailedViewActivity detailActivity = Robolectric.buildActivity(RCMessageDetailedViewActivity.class, detail).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) detailActivity.findViewById(RCResource.getID(detailActivity, "rc_notification_detail_text"));
		// The detail text is the title and the body joined by a blank line.
		assertEquals("Welcome\n\nYour account is ready.", text.getText().toString());

		((CheckBox) row.findViewById(RCResource.getID(activity, "rc_notification_item_checkbox"))).setChecked(true);
		// Checking a row shows the delete bar; the delete menu action removes the checked row,
		// hides the bar and empties the adapter.
		View bar = activity.findViewById(RCResource.getID(activity, "rc_delete_notification"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		activity.onOptionsItemSelected(new RoboMenuItem(RCResource.getID(activity, "rc_action_msgcenter_delete")));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, list.getAdapter().getCount());

		// gone from the database too
		RCNotificationService fresh = Robolectric.setupService(RCNotificationService.class);
		// Reading through a separately created service checks what was stored, not what the
		// activity's adapter still holds.
		fresh.useDB("1001");
		assertTrue(fresh.getAllNotifications().isEmpty());
	}
}
