/*
 * Exercises the account screens under Robolectric against a backend server that is started before
 * each test with all grants given, then signed out and stopped after it. Most tests first sign in
 * through the MY_ACCOUNT settings list, with SettingsTesting.signIn or submitLogin on the login
 * dialog. They then build the target screen directly and wait for its views to change as the
 * server's replies arrive. Server state is changed mid-test to drive the error and retry paths:
 * purchases are allowed, a user is marked subscribed, the server is stopped, or a new server that
 * knows no session replaces it.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.ui.dialog.LoginDialogController;
import com.ixletor.rogers.raptv.ui.dialog.LoginListener2;
import com.ixletor.rogers.raptv.ui.widget.CardData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.backend.BackendServer;

import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.signIn;
import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.submitLogin;
import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's account screens against the back end's stand-in: signing in first, personal info,
 * accounts and the live TV subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest
{
	/**
	 * Not final: the expired-session and dropped-replies tests replace it with a new server, and
	 * stop() always stops whichever one is current.
	 */
	private BackendServer server;

	@Before
	public void start() throws Exception
	{
		server = SettingsTesting.startServer();
		SettingsTesting.grantAll();
	}

	@After
	public void stop()
	{
		// Signing out comes first and runs after every test, because SignInManager keeps the
		// sign-in across activities and it would otherwise carry over.
		SettingsTesting.signOut();
		server.stop();
	}

	private static PreferenceActivity myAccount()
	{
		// setup() takes the settings list through create, start and resume, so its list is ready
		// to click when this returns.
		return Robolectric.buildActivity(PreferenceActivity.class,
				new Intent().putExtra("settings_type", SettingsType.MY_ACCOUNT)).setup().get();
	}

	private static void clickRow(final PreferenceActivity activity, final int position)
	{
		final ListView list = (ListView) activity.findViewById(R.id.settings_list);
		// Only the position and id are passed, with a null view, so the list's click handling must
		// not depend on the row view; in these tests row 0 opens rentals, row 1 personal info and
		// row 2 the accounts screen.
		list.performItemClick(null, position, position);
	}

	@Test
	public void signedOutUserSignsInBeforePersonalInfoOpens() throws Exception
	{
		final PreferenceActivity activity = myAccount();
		// Signed out, the row first asks for a login; the personal info screen starts only after
		// that sign-in succeeds, hence the wait on peekNextStartedActivity before the intent is
		// taken.
		clickRow(activity, 1);
		submitLogin("jane", "secret1", false);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPersonalInfoActivity.class.getName(), info.getComponent().getClassName());

		// Robolectric records started activities without launching them, so the recorded intent is
		// used to build the screen by hand.
		final MyPersonalInfoActivity screen = Robolectric.buildActivity(MyPersonalInfoActivity.class, info).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.my_personal_info_list);
		waitFor(() -> list.getAdapter() != null);
		// Cards 0 to 2 hold the e-mail address, the postal code and the birth year from the
		// server's profile.
		assertEquals("jane@example.com", ((CardData) list.getAdapter().getItem(0)).getTitle());
		assertEquals("M5V 2T6", ((CardData) list.getAdapter().getItem(1)).getTitle());
		assertEquals("1985", ((CardData) list.getAdapter().getItem(2)).getTitle());
	}

	@Test
	public void rememberedUserConfirmsThePasswordFirst() throws Exception
	{
		final PreferenceActivity activity = myAccount();
		// Signing in with the flag set makes this a remembered user, and opening a row then asks
		// for the password again.
		signIn(activity, "jane", "secret1", true);

		clickRow(activity, 0);
		// The confirmation prompt uses the same password box and submit button ids as the login
		// dialog.
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.textbox_password)).setText("nope");
		prompt.findViewById(R.id.button_submit).performClick();
		// A wrong password shows the incorrect-password alert and starts nothing, while the same
		// prompt stays open for a second try.
		assertEquals(activity.getString(R.string.incorrect_pw_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) prompt.findViewById(R.id.textbox_password)).setText("secret1");
		prompt.findViewById(R.id.button_submit).performClick();
		assertEquals(MyRentalsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Confirmed once, the next row opens at once.
		clickRow(activity, 2);
		assertEquals(MyRogersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myAccountsShowsTheCableAndWirelessNumbers() throws Exception
	{
		// Both containers become visible once the profile reply arrives; the account numbers are
		// expected with a leading space.
		signIn(myAccount(), "jane", "secret1", false);
		final MyRogersActivity screen = Robolectric.buildActivity(MyRogersActivity.class).setup().get();
		final View wireless = screen.findViewById(R.id.rogers_wireless_accts_container);
		waitFor(() -> wireless.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rogers_cable_accts_container).getVisibility());
		assertEquals(" C-5550101", ((TextView) screen.findViewById(R.id.cable_acct_no)).getText().toString());
		assertEquals(" W-4165550101", ((TextView) screen.findViewById(R.id.wireless_acct_no)).getText().toString());
	}

	@Test
	public void subscribeIsRefusedUnlessPurchasesAreAllowedThenUnsubscribe() throws Exception
	{
		signIn(myAccount(), "jane", "secret1", false);
		final MySubscriptionsActivity screen = Robolectric.buildActivity(MySubscriptionsActivity.class).setup().get();
		final View subscribe = screen.findViewById(R.id.subscribe_button);
		// The subscribe button shows once the status reply says the user is not subscribed.
		waitFor(() -> subscribe.getVisibility() == View.VISIBLE);
		assertEquals("You are not subscribed to live TV.", ((TextView) screen.findViewById(R.id.subscription_message)).getText().toString());

		subscribe.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With purchases not allowed, the server refuses, and the screen shows that refusal in an
		// alert.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Live TV cannot be bought here."));
		// Clearing the recorded alerts makes the later checks read the new dialog instead of the
		// refusal.
		ShadowAlertDialog.reset();

		server.allowPurchases(true);
		subscribe.performClick();
		final View unsubscribe = screen.findViewById(R.id.unsubscribe_button);
		waitFor(() -> unsubscribe.getVisibility() == View.VISIBLE);
		// Once purchases are allowed, subscribing swaps the buttons and shows the confirmation
		// string.
		assertEquals(screen.getString(R.string.label_live_subscription_confirmation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		unsubscribe.performClick();
		// Unsubscribing swaps them back, leaving the unsubscribe button GONE rather than
		// INVISIBLE.
		waitFor(() -> subscribe.getVisibility() == View.VISIBLE && unsubscribe.getVisibility() == View.GONE);
		assertEquals(screen.getString(R.string.unsub_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void expiredSessionSignsInAgainWithTheRememberedUser() throws Exception
	{
		signIn(myAccount(), "jane", "secret1", true);
		// A new back end knows no session, so the first status reply says the token expired.
		server.stop();
		// The new server knows the user as subscribed; the unsubscribe button appears only if the
		// screen signs in again with the remembered user and retries.
		server = SettingsTesting.startServer();
		server.setSubscribed("jane", true);
		final MySubscriptionsActivity screen = Robolectric.buildActivity(MySubscriptionsActivity.class).setup().get();
		final View unsubscribe = screen.findViewById(R.id.unsubscribe_button);
		waitFor(() -> unsubscribe.getVisibility() == View.VISIBLE);
		assertEquals("You are subscribed to live TV.", ((TextView) screen.findViewById(R.id.subscription_message)).getText().toString());
	}

	@Test
	public void unverifiedUserIsOfferedTheVerificationMailAgain() throws Exception
	{
		SignInManager.promptSignIn(myAccount(), null);
		submitLogin("paul", "secret2", false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		final AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(retry).getMessage().toString().startsWith("Please verify your e-mail address first."));
		// Accepting the offer must leave the user signed out.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted before the sign-in state is read.
		ShadowLooper.idleMainLooper();
		assertFalse(SignInManager.isSignedIn());
	}

	@Test
	public void accountsErrorShowsADialogWhoseCancelClosesTheScreen() throws Exception
	{
		signIn(myAccount(), "jane", "secret1", false);
		// The server is stopped before the screen is built, so its profile request fails and its
		// error alert appears; cancelling that alert must finish the activity.
		server.stop();
		final MyRogersActivity screen = Robolectric.buildActivity(MyRogersActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void enterInThePasswordBoxSubmitsTheLoginOnce()
	{
		// A one-element array lets the anonymous listener count calls, since a local captured by
		// it must be effectively final.
		final int[] submits = { 0 };
		new LoginDialogController(new LoginListener2()
		{
			public void onLoginRequested(final Context context) {}
			public void onSubmit(final Context context, final String username, final String password, final boolean remember)
			{
				submits[0]++;
			}
			public void onCancelled() {}
			public void onDismissed() {}
		}).show(myAccount());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textbox_username)).setText("jane");
		final EditText password = (EditText) dialog.findViewById(R.id.textbox_password);
		password.setText("secret1");
		// Both the down and the up event of Enter are sent; a count of one shows the pair submits
		// once, not once per event.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, submits[0]);
	}

	@Test
	public void aLoginPromptShownOverAnotherStillSignsIn() throws Exception
	{
		final PreferenceActivity activity = myAccount();
		// Both shows run after the second prompt, so the second dialog replaces the first.
		SignInManager.promptSignIn(activity, null);
		SignInManager.promptSignIn(activity, null);
		submitLogin("jane", "secret1", false);
		waitFor(SignInManager::isSignedIn);
	}

	@Test
	public void profileRepliesWaitingAsTheScreenClosesAreDropped() throws Exception
	{
		signIn(myAccount(), "jane", "secret1", false);
		final ActivityController<MyRogersActivity> screen = Robolectric.buildActivity(MyRogersActivity.class).setup();
		waitFor(() -> screen.get().findViewById(R.id.rogers_wireless_accts_container).getVisibility() == View.VISIBLE);
		// The first reload goes while the original server still holds the session.
		screen.get().loadProfile();
		// A new back end knows no session, so its reply is an error.
		final BackendServer first = server;
		// The old server is kept in first so it can be stopped by hand, while the field now names
		// the new one, which stop() closes.
		server = SettingsTesting.startServer();
		screen.get().loadProfile();
		// Both replies arrive and wait for the main thread as the screen closes.
		Thread.sleep(500);
		first.stop();
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}
}
