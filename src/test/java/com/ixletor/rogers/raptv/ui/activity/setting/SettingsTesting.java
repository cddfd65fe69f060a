/*
 * Shared helpers for Robolectric settings tests. startServer launches a BackendServer and
 * publishes its URL through a system property. grantAll grants the app's permissions and
 * initializes CommonApplication at most once. waitFor polls a condition while draining the main
 * looper, and the sign-in helpers build on it: signIn asks SignInManager for the login dialog,
 * submitLogin waits for that dialog's username box before filling it in, and signIn then waits
 * until SignInManager reports a signed-in user. Call startServer before anything reads the server
 * URL property, and grantAll before screens that need an initialized application.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.common.CommonApplication;
import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.server.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings tests share: the back end's stand-in, a granted app, waiting for replies and
 * signing in through the login dialog.
 */
public final class SettingsTesting
{
	private SettingsTesting()
	{
	}

	/** Starts the back end's stand-in on a free port and points the app at it. */
	public static BackendServer startServer() throws Exception
	{
		// Port 0 asks for any free port, so the real address is only known from getBaseUrl after
		// start returns.
		final BackendServer server = new BackendServer(0).start();
		// Nothing here clears the property, so it stays set for later code in the same JVM.
		System.setProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY, server.getBaseUrl());
		return server;
	}

	/**
	 * Grants every permission and initializes the app, as its first screen does once nothing is
	 * missing. Android always has a default uncaught-exception handler, which the app's own handler
	 * wraps; the JVM may have none.
	 */
	public static void grantAll()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A printing handler is installed only when there is none, so an existing handler is never
		// replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
		{
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		}
		final CommonApplication app = (CommonApplication) RuntimeEnvironment.getApplication();
		// The guard stops a second call to grantAll from initializing the application again.
		if (!app.isInitialized())
		{
			app.initialize();
		}
	}

	/** Runs the main looper until the condition holds, while replies arrive on other threads. */
	public static void waitFor(final BooleanSupplier condition) throws InterruptedException
	{
		// At most 400 polls with 10 ms sleeps, about four seconds plus looper time, ending early
		// as soon as the condition holds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One last idle runs what was posted during the final sleep, and the condition is checked
		// once more; if it is still false, the test fails with "timed out".
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Fills in and submits the login dialog that is showing. */
	public static void submitLogin(final String user, final String password, final boolean remember) throws InterruptedException
	{
		// The username box is required too, so an earlier dialog without it is not taken for the
		// login dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textbox_username) != null);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textbox_username)).setText(user);
		((EditText) dialog.findViewById(R.id.textbox_password)).setText(password);
		((CheckBox) dialog.findViewById(R.id.checkbox_remember)).setChecked(remember);
		// The click submits whatever the three fields hold; the outcome arrives later, so callers
		// wait for it themselves, as signIn does.
		dialog.findViewById(R.id.button_submit).performClick();
	}

	/** Signs in through the login dialog that SignInManager shows. */
	public static void signIn(final Context context, final String user, final String password, final boolean remember)
			throws InterruptedException
	{
		SignInManager.promptSignIn(context, null);
		submitLogin(user, password, remember);
		// Returns only once SignInManager reports a signed-in user, or fails when waitFor times
		// out.
		waitFor(SignInManager::isSignedIn);
	}

	/** Signs out and forgets the remembered user. */
	public static void signOut()
	{
		SignInManager.signOut();
	}
}
