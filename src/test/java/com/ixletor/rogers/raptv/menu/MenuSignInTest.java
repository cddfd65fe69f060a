/*
 * Drives sign-in and sign-out from MainActivity's menu against a BackendServer that
 * SettingsTesting starts, then checks SignInManager's static session. The phone tests open the
 * settings dialog and click its fifth entry. The tablet test, under the sw600dp qualifier, clicks
 * the sign_in_out menu item instead. Login forms are filled by SettingsTesting.submitLogin, and
 * because replies arrive on other threads, each step waits with SettingsTesting.waitFor before
 * asserting.
 */
package com.ixletor.rogers.raptv.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.widget.EditText;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting;
import com.ixletor.rogers.raptv.vod.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.backend.BackendServer;

import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.submitLogin;
import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and out from the home screen's menu, through SignInManager: the phone's settings
 * dialog and the tablet's sign in/out item.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSignInTest
{
	private BackendServer server;

	@Before
	public void start() throws Exception
	{
		// Starts the back end and grants the app's permissions before any activity is built.
		server = SettingsTesting.startServer();
		SettingsTesting.grantAll();
	}

	@After
	public void stop()
	{
		// SignInManager keeps its session statically, so signing out here keeps one test's user
		// from carrying over into the next.
		SettingsTesting.signOut();
		server.stop();
	}

	/** Opens the phone's settings dialog from the menu; its fifth entry signs in or out. */
	private static ListView openSettings(final MainActivity activity)
	{
		// Builds the options menu by hand and invokes its second item, which shows the settings
		// dialog. The list is then found in the latest alert dialog.
		final MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		((MenuItemImpl) menu.getItem(1)).invoke();
		return (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.settings_list);
	}

	private static void confirmSignOut()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper, so the sign-out has happened
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void phoneSignsInRememberingTheUserThenSignsOut() throws Exception
	{
		final ListView settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Position 4 is the fifth entry, which signs in while the user is signed out.
		settings.performItemClick(null, 4, 4);
		// The last argument asks to remember the user, and the password is then kept in the
		// session's credentials.
		submitLogin("jane", "secret1", true);
		waitFor(SignInManager::isSignedIn);
		assertEquals("secret1", SignInManager.getSession().getCredentials().getPassword());

		// Clicking the same entry while signed in asks for confirmation before signing out.
		settings.performItemClick(null, 4, 4);
		confirmSignOut();
		assertFalse(SignInManager.isSignedIn());
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openSettings(activity).performItemClick(null, 4, 4);
		submitLogin("jane", "wrong", false);
		// The dialogs shown while the request runs have no title; the error's comes after them.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The failed login's dialog is titled with the login_failed string, and the session stays
		// signed out.
		assertEquals(activity.getString(R.string.login_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(SignInManager.isSignedIn());
	}

	@Test
	public void loginDialogsForgotLinkOpensTheStartActionsHelpPage() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openSettings(activity).performItemClick(null, 4, 4);
		// The click needs both the login dialog's forgot button and the session's help URL, which
		// may not be loaded yet when the dialog shows.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_forgot) != null);
		waitFor(() -> SignInManager.getSession().getHelpUrl() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_forgot).performClick();
		// The forgot button starts an ACTION_VIEW intent for the help page; the shadow records the
		// intent instead of opening it.
		final Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://help.provider.example/account/forgot-password", page.getDataString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletSignInAsksForANewPasswordWhenDueThenSignsOut() throws Exception
	{
		// The back end asks jane for a new password, so the tablet login leads to the change form
		// with its repeat field.
		server.requirePasswordChange("jane");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.sign_in_out);
		submitLogin("jane", "secret1", true);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textbox_password_repeat) != null);
		final Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.textbox_password)).setText("secret9");
		((EditText) change.findViewById(R.id.textbox_password_repeat)).setText("secret9");
		// Submitting matching passwords finishes the sign-in, and the session keeps the new
		// password.
		change.findViewById(R.id.button_submit).performClick();
		waitFor(SignInManager::isSignedIn);
		assertEquals("secret9", SignInManager.getSession().getCredentials().getPassword());

		// The tablet's sign_in_out item asks for the same confirmation before signing out.
		shadowOf(activity).clickMenuItem(R.id.sign_in_out);
		confirmSignOut();
		assertFalse(SignInManager.isSignedIn());
	}
}
