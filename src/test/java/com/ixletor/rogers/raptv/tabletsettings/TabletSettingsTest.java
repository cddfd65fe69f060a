package com.ixletor.rogers.raptv.tabletsettings;

import android.app.AlertDialog;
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

	private static <T extends PreferenceActivity> PreferenceFragment open(final Class<T> screen, final Class<?> fragment)
	{
		final Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
		final PreferenceActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		activity.getFragmentManager().executePendingTransactions();
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	@Test
	public void supportHeadersAndTheFaqFromTheBackEnd() throws Exception
	{
		final PreferenceFragment faq = open(TabletSupportSettingsActivity.class, FaqPreferenceFragment.class);
		final PreferenceScreen screen = faq.getPreferenceScreen();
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
		playback.getPreferenceScreen().onItemClick(null, null, 3, 3);
		assertTrue(hour.isChecked());
		assertFalse(never.isChecked());
		assertEquals(3600000, AppConfiguration.getInstance().getPlaybackTimeout());
	}

	@Test
	public void subscriptionCheckboxSubscribesOnlyWhenPurchasesAreAllowed() throws Exception
	{
		// A signed-out user signs in as the account screen opens.
		Robolectric.buildActivity(TabletMyAccountActivity.class).setup();
		SettingsTesting.submitLogin("jane", "secret1", false);
		waitFor(SignInManager::isSignedIn);
		final MySubscriptionsPreferenceFragment subscriptions =
				(MySubscriptionsPreferenceFragment) open(TabletMyAccountActivity.class, MySubscriptionsPreferenceFragment.class);
		final PreferenceScreen screen = subscriptions.getPreferenceScreen();
		final CheckBoxPreference box = subscriptions.mSubscriptionPreference;
		waitFor(() -> screen.getPreferenceCount() == 1 && screen.getPreference(0) == box);
		assertFalse(box.isChecked());
		assertEquals("You are not subscribed to live TV.", box.getSummary().toString());

		screen.onItemClick(null, null, 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(box.isChecked());
		ShadowAlertDialog.reset();

		server.allowPurchases(true);
		screen.onItemClick(null, null, 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(box.isChecked());
		assertEquals(subscriptions.getString(R.string.label_live_subscription_confirmation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
