/*
 * Opens the tablet's settings activities, each with PreferenceActivity.EXTRA_SHOW_FRAGMENT naming
 * one fragment, against the BackendServer that SettingsTesting starts. The tests check what the
 * fragments load from the server, how checkbox choices behave and what intents clicks start.
 * open() builds the activity and returns the fragment it shows, and signInOnTheAccountScreen signs
 * in through the login dialog the account screen brings up. waitFor pumps the main looper while
 * replies arrive. SignInManager's state outlives a test, so @After signs out before stopping the
 * server. Tests that replace the server assign the new one to the field, so @After stops whichever
 * is current.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.backend.BackendServer;

import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet's settings screens: each opens one of its header's fragments by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletSettingsTest
{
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
		SettingsTesting.signOut();
		server.stop();
	}

	/**
	 * executePendingTransactions commits the fragment named by the extra. The first fragment in
	 * the manager is taken to be the one shown.
	 */
	private static <T extends PreferenceActivity> PreferenceFragment open(final Class<T> screen, final Class<?> fragment)
	{
		final Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
		final PreferenceActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		activity.getFragmentManager().executePendingTransactions();
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	/** A signed-out user signs in as the account screen opens. */
	private static void signInOnTheAccountScreen() throws InterruptedException
	{
		// Building the account screen while signed out brings up the login dialog that submitLogin
		// fills in. The activity itself is not kept.
		Robolectric.buildActivity(TabletMyAccountActivity.class).setup();
		SettingsTesting.submitLogin("jane", "secret1", false);
		waitFor(SignInManager::isSignedIn);
	}

	@Test
	public void supportHeadersAndTheFaqFromTheBackEnd() throws Exception
	{
		final PreferenceFragment faq = open(TabletSupportSettingsActivity.class, FaqPreferenceFragment.class);
		final PreferenceScreen screen = faq.getPreferenceScreen();
		// The FAQ arrives from the server, which supplies three entries.
		waitFor(() -> screen.getPreferenceCount() == 3);
		assertEquals("How do I sign in?", screen.getPreference(0).getTitle().toString());
	}

	@Test
	public void playbackTimeoutTicksOneChoiceAndIsShared()
	{
		final PreferenceFragment playback = open(TabletAppSettingsActivity.class, VideoPlaybackPreferenceFragment.class);
		final CheckBoxPreference never = (CheckBoxPreference) playback.findPreference("never_timeout");
		final CheckBoxPreference hour = (CheckBoxPreference) playback.findPreference("timeout_60min");
		assertTrue(never.isChecked());
		// Row 3 of the screen's list holds the 60-minute box. Ticking it unticks never, and the
		// stored timeout becomes 60 × 60 × 1000 = 3600000 ms.
		playback.getPreferenceScreen().onItemClick(null, null, 3, 3);
		assertTrue(hour.isChecked());
		assertFalse(never.isChecked());
		assertEquals(3600000, AppConfiguration.getInstance().getPlaybackTimeout());
	}

	@Test
	public void subscriptionCheckboxSubscribesOnlyWhenPurchasesAreAllowed() throws Exception
	{
		signInOnTheAccountScreen();
		final MySubscriptionsPreferenceFragment subscriptions =
				(MySubscriptionsPreferenceFragment) open(TabletMyAccountActivity.class, MySubscriptionsPreferenceFragment.class);
		final PreferenceScreen screen = subscriptions.getPreferenceScreen();
		// The fragment's checkbox field is read directly, so the wait can check that it is the
		// only row left.
		final CheckBoxPreference box = subscriptions.mSubscriptionPreference;
		waitFor(() -> screen.getPreferenceCount() == 1 && screen.getPreference(0) == box);
		assertFalse(box.isChecked());
		assertEquals("You are not subscribed to live TV.", box.getSummary().toString());

		// Purchases are not allowed yet, so the click brings up a dialog and the box stays
		// unticked.
		screen.onItemClick(null, null, 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(box.isChecked());
		// Clearing the recorded dialogs means the next wait sees only a dialog raised by the
		// second click.
		ShadowAlertDialog.reset();

		// With purchases allowed, the same click subscribes, ticks the box and shows the
		// confirmation message.
		server.allowPurchases(true);
		screen.onItemClick(null, null, 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(box.isChecked());
		assertEquals(subscriptions.getString(R.string.label_live_subscription_confirmation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void expiredSessionWhoseSignInIsCancelledShowsThatSubscriptionsNeedIt() throws Exception
	{
		signInOnTheAccountScreen();
		// A new back end knows no session, so the status check says the token expired.
		server.stop();
		// Assigned to the field so @After stops this server, not the one already stopped.
		server = SettingsTesting.startServer();
		final PreferenceFragment subscriptions = open(TabletMyAccountActivity.class, MySubscriptionsPreferenceFragment.class);
		// The re-login dialog is the one with a cancel button. The wait also needs it showing,
		// since the status reply arrives asynchronously.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		final PreferenceScreen screen = subscriptions.getPreferenceScreen();
		// After the cancel, the screen is left with a single sign_in_required row.
		waitFor(() -> screen.getPreferenceCount() == 1 && "sign_in_required".equals(screen.getPreference(0).getKey()));
		assertFalse(SignInManager.isSignedIn());
	}

	@Test
	public void profileFillsPersonalInfoAndAccounts() throws Exception
	{
		signInOnTheAccountScreen();
		final PreferenceFragment info = open(TabletMyAccountActivity.class, MyPersonalInfoPreferenceFragment.class);
		// String.valueOf turns a title that is still null into text, so the comparison fails
		// quietly until the profile arrives instead of throwing.
		waitFor(() -> "jane@example.com".equals(String.valueOf(info.findPreference("email").getTitle())));
		assertEquals("1985", info.findPreference("dob").getTitle().toString());
		final PreferenceFragment accounts = open(TabletMyAccountActivity.class, MyRogersPreferenceFragment.class);
		waitFor(() -> "W-4165550101".equals(String.valueOf(accounts.findPreference("wireless_account").getSummary())));
		assertEquals("C-5550101", accounts.findPreference("cable_account").getSummary().toString());
	}

	@Test
	public void rentalsShowOnlyTheirInfoRow()
	{
		// The rentals screen needs no reply from the server, so it is checked without waiting.
		final PreferenceFragment rentals = open(TabletMyAccountActivity.class, MyRentalsPreferenceFragment.class);
		assertEquals(1, rentals.getPreferenceScreen().getPreferenceCount());
		assertEquals("rentals_info", rentals.getPreferenceScreen().getPreference(0).getKey());
	}

	@Test
	public void aboutShowsVersionBuildDateAndDeviceIdAndHelpItsText()
	{
		// The logo, then the version, the build date and the device ID.
		assertEquals(4, open(TabletSupportSettingsActivity.class, AboutAppPrefsFragment.class).getPreferenceScreen().getPreferenceCount());
		final PreferenceFragment help = open(TabletSupportSettingsActivity.class, HelpPrefsFragment.class);
		// The help fragment sets the action bar title to the help list label.
		assertEquals(help.getString(R.string.help_list), help.getActivity().getActionBar().getTitle().toString());
	}

	@Test
	public void liveChatOpensTheStartActionsChatPage() throws Exception
	{
		final PreferenceFragment contact = open(TabletSupportSettingsActivity.class, ContactUsPrefsFragment.class);
		final Preference chat = contact.findPreference("launch_chat");
		// Clicking before the session has the chat URL would start no page, so the test waits for
		// it. A true return means the listener handled the click.
		waitFor(() -> SignInManager.getSession().getLiveChatUrl() != null);
		assertTrue(chat.getOnPreferenceClickListener().onPreferenceClick(chat));
		final Intent page = shadowOf(contact.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://help.provider.example/chat/customer-care", page.getDataString());
	}

	@Test
	public void languageOpensTheDeviceLanguageSettings()
	{
		final PreferenceFragment language = open(TabletAppSettingsActivity.class, LangPrefsFragment.class);
		final Preference device = language.findPreference("open_device_settings");
		device.getOnPreferenceClickListener().onPreferenceClick(device);
		// The device's own language settings are opened by this action string.
		assertEquals("android.settings.LOCALE_SETTINGS", shadowOf(language.getActivity()).getNextStartedActivity().getAction());
	}

	@Test
	public void repliesThatArriveOnceTheFragmentIsGoneAreDropped() throws Exception
	{
		// Passes if nothing throws: there is no assertion after the setup.
		signInOnTheAccountScreen();
		final UserProfilePreferenceFragment info =
				(UserProfilePreferenceFragment) open(TabletMyAccountActivity.class, MyPersonalInfoPreferenceFragment.class);
		final PreferenceActivity activity = (PreferenceActivity) info.getActivity();
		waitFor(() -> "jane@example.com".equals(String.valueOf(info.findPreference("email").getTitle())));
		// The first request goes to the original server, which knows the session.
		info.requestUserProfile();
		// A new back end knows no session, so its reply is an error.
		final BackendServer first = server;
		server = SettingsTesting.startServer();
		// The second request meets the new server, which knows no session.
		info.requestUserProfile();
		// Both replies arrive and wait for the main thread as another header's fragment takes its place.
		Thread.sleep(500);
		// Stopped here because the new server is the one held in the field, so @After would not
		// stop this one.
		first.stop();
		// Switching headers replaces the profile fragment. The idle that follows delivers both
		// queued replies after that fragment has been removed.
		activity.switchToHeader(MyRentalsPreferenceFragment.class.getName(), null);
		activity.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();

		// Sign-ins that end once their fragment has gone.
		new ReLoginListener(info).onSuccess();
		// These fragments are never attached, so success and failure both reach a fragment with no
		// activity.
		new SubscriptionStatusListener(new MySubscriptionsPreferenceFragment()).onSuccess();
		new SubscriptionStatusListener(new MySubscriptionsPreferenceFragment()).onFailure();
	}
}
