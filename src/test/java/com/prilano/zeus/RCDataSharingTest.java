/*
 * Checks the shared login kept by RCDataSharingService and reached through RCDataSharing. setUp
 * starts the test server and binds a service instance so that bindService calls in the app reach
 * it. Writes report a Boolean and reads a profile string through callbacks; fields record these so
 * waitFor can poll until they arrive. The tests cover storing, reading, persistence across a new
 * service instance, clearing through sign-out, and RCSignInActivity signing in from the stored
 * login.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

/**
 * The shared login: RCDataSharing writing to and reading from RCDataSharingService.
 */
@RunWith(RobolectricTestRunner.class)
public class RCDataSharingTest {

	/**
	 * The profile holds a verified number and an email, the fields a shared login carries here.
	 */
	private static final String PROFILE = "{\"userId\":\"" + ZeusServer.USER_ID + "\",\"email\":\"" + ZeusServer.USER_EMAIL
			+ "\",\"sidh\":\"" + ZeusServer.SIDH + "\",\"verifiedCtn\":\"" + ZeusServer.CTN + "\"}";

	private Application mApp;
	/**
	 * Null means the write callback has not answered yet, so it is reset before each write that is
	 * waited on.
	 */
	private Boolean mSet;
	private String mProfile;
	/**
	 * A separate flag is needed because a read may legitimately deliver null, so mProfile alone
	 * cannot show that the callback ran.
	 */
	private boolean mbGot;

	@Before
	public void setUp() throws Exception {
		ZeusTestSupport.startServer();
		mApp = RuntimeEnvironment.getApplication();
		bindNewService();
	}

	// a service instance as Android would create it, bound to whoever binds its action
	private void bindNewService() {
		// Calling this again replaces the bound binder with a fresh service, which has no state in
		// memory and must load from disk.
		RCDataSharingService service = Robolectric.setupService(RCDataSharingService.class);
		Shadows.shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, RCDataSharingService.class), service.onBind(new Intent()));
	}

	private String get() throws Exception {
		mbGot = false;
		// The flag is cleared before the call so waitFor sees this read's answer and not an
		// earlier one.
		RCDataSharing.getInstance().getSharedLoginInfo(mApp, p -> { mProfile = p; mbGot = true; });
		ZeusTestSupport.waitFor(() -> mbGot);
		return mProfile;
	}

	@Test
	public void sharedLoginSetIsReadByAnotherClient() throws Exception {
		RCDataSharing.getInstance().updateSharedLogin(mApp, PROFILE, b -> mSet = b);
		ZeusTestSupport.waitFor(() -> mSet != null);
		assertTrue(mSet);
		assertEquals(PROFILE, get());

		// kept encrypted on disk: a new service instance reads it back
		assertTrue(new File(mApp.getFilesDir(), "rcds.dat").isFile());
		bindNewService();
		assertEquals(PROFILE, get());

		// emptying it signs the other apps out
		mSet = null;
		RCSignIn.getInstance().signOutSharedLogin(mApp, b -> mSet = b);
		ZeusTestSupport.waitFor(() -> mSet != null);
		// After sign-out, a read delivers null rather than an empty profile.
		assertNull(get());
	}

	@Test
	public void signInActivitySignsInWithTheSharedLogin() throws Exception {
		mSet = null;
		RCDataSharing.getInstance().updateSharedLogin(mApp, PROFILE, b -> mSet = b);
		ZeusTestSupport.waitFor(() -> mSet != null);

		// The extra makes the activity sign in from the stored login with no input, then finish.
		Intent intent = new Intent(mApp, RCSignInActivity.class).putExtra(RCSignInActivity.EXTRA_SHARED_LOGIN, true);
		final RCSignInActivity activity = Robolectric.buildActivity(RCSignInActivity.class, intent).setup().get();
		ZeusTestSupport.waitFor(() -> activity.isFinishing());

		assertEquals(RCSignInActivity.RESULT_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		assertEquals(PROFILE, Shadows.shadowOf(activity).getResultIntent().getStringExtra(RCSignInActivity.EXTRA_JSON));
		// validated with the server, then cached
		assertEquals(PROFILE, mApp.getSharedPreferences("com.prilano.zeus.sharedpref", 0).getString("sharedlogin", null));
	}
}
