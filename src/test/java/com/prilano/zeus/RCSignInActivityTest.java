/*
 * Drives RCSignInActivity against ZeusServer, which is started before each test. The tests sign in
 * with the server's account and with a wrong password, start the activity with no network, and
 * pass on a registration result. Background requests are awaited with ZeusTestSupport.waitFor.
 * Error dialogs are read back through dialogMessage, which looks for a shown RCSimpleDialog among
 * the support fragments.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

@RunWith(RobolectricTestRunner.class)
public class RCSignInActivityTest {

	@Before
	public void setUp() throws Exception {
		ZeusTestSupport.startServer();
	}

	/** The first RCSimpleDialog's message, or null if none is shown. */
	static String dialogMessage(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// A dialog fragment whose Dialog is null has no view to read yet, so it is skipped.
			if (f instanceof RCSimpleDialog && ((RCSimpleDialog) f).getDialog() != null) {
				return ((TextView) ((RCSimpleDialog) f).getDialog().findViewById(
						RCResource.getID(activity, "rc_dialog_message"))).getText().toString();
			}
		}
		return null;
	}

	/**
	 * Types both credentials, presses sign in and returns the activity in whatever state the wait
	 * ends.
	 */
	private RCSignInActivity signIn(String user, String password) throws Exception {
		final RCSignInActivity activity = Robolectric.buildActivity(RCSignInActivity.class).setup().get();
		((RCEditBox) activity.findViewById(RCResource.getID(activity, "rc_signin_edit_username"))).setText(user);
		((RCEditBox) activity.findViewById(RCResource.getID(activity, "rc_signin_edit_password"))).setText(password);
		activity.findViewById(RCResource.getID(activity, "rc_button_signin")).performClick();
		// Success ends in finish and failure in an error dialog, so waiting for either one covers
		// both outcomes.
		ZeusTestSupport.waitFor(() -> activity.isFinishing() || dialogMessage(activity) != null);
		return activity;
	}

	@Test
	public void signsInAndReturnsTheProfile() throws Exception {
		RCSignInActivity activity = signIn(ZeusServer.USER_EMAIL, ZeusServer.USER_PASSWORD);

		assertTrue(activity.isFinishing());
		// The caller gets RESULT_SUCCESS with the profile JSON in EXTRA_JSON, and its sidh must be
		// the one ZeusServer issues.
		assertEquals(RCSignInActivity.RESULT_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		JSONObject profile = new JSONObject(Shadows.shadowOf(activity).getResultIntent().getStringExtra(RCSignInActivity.EXTRA_JSON));
		assertEquals(ZeusServer.SIDH, profile.getString("sidh"));
		// The last recorded request must be the sign-in call, with the email URL-encoded (@
		// becomes %40), then the password, then a k parameter.
		assertTrue(ZeusServer.requests().get(ZeusServer.requests().size() - 1).startsWith("/zeus/api/v2/signin?email=viewer%40example.com&password=secret12&k="));
	}

	@Test
	public void wrongPasswordShowsTheError() throws Exception {
		RCSignInActivity activity = signIn(ZeusServer.USER_EMAIL, "wrongpass");

		assertFalse(activity.isFinishing());
		// A server error shows the localized message followed by the numeric code in parentheses,
		// here 101 for a wrong password.
		assertEquals(activity.getString(RCResource.getStringID(activity, "rc_warning_wrong_sign_in_content")) + " (101)",
				dialogMessage(activity));
	}

	@Test
	public void noNetworkEndsWithResultNoInternet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the device look offline before the activity is
		// even built.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		RCSignInActivity activity = Robolectric.buildActivity(RCSignInActivity.class).setup().get();

		String message = dialogMessage(activity);
		assertNotNull(message);
		// Only the code suffix is checked, so the wording before it may change.
		assertTrue(message.endsWith("(-1009)"));
		// Pressing OK on the shown dialog is what finishes the activity with RESULT_NO_INTERNET.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			((RCSimpleDialog) f).getDialog().findViewById(RCResource.getID(activity, "rc_button_ok")).performClick();
		}
		assertEquals(RCSignInActivity.RESULT_NO_INTERNET, Shadows.shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationResultIsPassedOn() {
		RCSignInActivity activity = Robolectric.buildActivity(RCSignInActivity.class).setup().get();
		// The register link starts RCRegistrationActivity; Robolectric only records that Intent,
		// so the result is fed back with receiveResult.
		activity.findViewById(RCResource.getID(activity, "rc_webid_button_register_now")).performClick();
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(RCRegistrationActivity.class.getName(), started.getComponent().getClassName());

		Shadows.shadowOf(activity).receiveResult(started, RCSignInActivity.RESULT_REGISTRATION_SUCCESS,
				new Intent().putExtra(RCSignInActivity.EXTRA_JSON, "{\"email\":\"new@example.com\"}"));

		// The activity relays the registration result code and its EXTRA_JSON to its own caller
		// unchanged.
		assertEquals(RCSignInActivity.RESULT_REGISTRATION_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		assertEquals("{\"email\":\"new@example.com\"}", Shadows.shadowOf(activity).getResultIntent().getStringExtra(RCSignInActivity.EXTRA_JSON));
	}
}
