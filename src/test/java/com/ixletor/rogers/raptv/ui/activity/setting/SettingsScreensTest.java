/*
 * Checks the about and application settings screens under Robolectric, with one backend server
 * shared by the whole class and grants given again before each test. Each test builds a
 * PreferenceActivity of the settings type it needs, clicks a row and reads the intent that
 * Robolectric recorded. It then builds the target activity from that intent to check its views or
 * the state it keeps.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.backend.BackendServer;

import static com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's about and application settings screens, opened by their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	/**
	 * Static because it starts once in startServer and stops once in stopServer, so all tests
	 * share its state.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = SettingsTesting.startServer();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	public void grant()
	{
		// Runs before every test, so one test cannot leave a grant withdrawn for the next.
		SettingsTesting.grantAll();
	}

	private static PreferenceActivity settings(final SettingsType type)
	{
		final Intent intent = new Intent().putExtra("settings_type", type);
		return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
	}

	private static Intent clickRow(final PreferenceActivity activity, final int position)
	{
		final ListView list = (ListView) activity.findViewById(R.id.settings_list);
		// Unlike the account tests, this passes the row view, and it returns the intent the click
		// recorded, or null if nothing was started.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutListsAboutHelpFaqAndContactUs() throws Exception
	{
		final PreferenceActivity activity = settings(SettingsType.ABOUT);
		// Four rows: about, help, FAQ and contact us.
		assertEquals(4, ((ListView) activity.findViewById(R.id.settings_list)).getAdapter().getCount());
		assertEquals(AboutApplicationActivity.class.getName(), clickRow(activity, 0).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), clickRow(activity, 1).getComponent().getClassName());
		assertEquals(FaqActivity.class.getName(), clickRow(activity, 2).getComponent().getClassName());
		// Contact us opens the live chat page that the back end's start action names.
		waitFor(() -> SignInManager.getSession().getLiveChatUrl() != null);
		final Intent chat = clickRow(activity, 3);
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("https://help.provider.example/chat/customer-care", chat.getDataString());
	}

	@Test
	public void faqShowsTheBackEndsQuestionsAndAnswers() throws Exception
	{
		final FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
		final LinearLayout faq = (LinearLayout) activity.findViewById(R.id.faq_container);
		waitFor(() -> faq.getVisibility() == View.VISIBLE);
		// A question and an answer for each of the three entries.
		assertEquals(6, faq.getChildCount());
		assertEquals("How do I sign in?", ((android.widget.TextView) faq.getChildAt(0)).getText().toString());
	}

	@Test
	public void helpAndAboutShowTheirContainers()
	{
		final HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_container).getVisibility());
		// The help screen has a settings_list view, but it is GONE while the help container shows.
		assertEquals(View.GONE, help.findViewById(R.id.settings_list).getVisibility());

		final AboutApplicationActivity about = Robolectric.buildActivity(AboutApplicationActivity.class).setup().get();
		// Version, last update and device ID.
		assertEquals(3, ((ListView) about.findViewById(R.id.about_appl_list)).getAdapter().getCount());
	}

	@Test
	public void playbackTimeoutIsKeptForTheNextVisit()
	{
		final PreferenceActivity activity = settings(SettingsType.APPLICATION);
		final Intent options = clickRow(activity, 0);
		assertEquals(VideoPlaybackOptionsActivity.class.getName(), options.getComponent().getClassName());

		final VideoPlaybackOptionsActivity first = Robolectric.buildActivity(VideoPlaybackOptionsActivity.class, options).setup().get();
		assertEquals(View.VISIBLE, first.findViewById(R.id.check_box_none).getVisibility());
		// Choosing 30 minutes moves the visible check from none to the 30-minute mark on the same
		// screen.
		first.findViewById(R.id.timeout_30min_container).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.check_box_30).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.check_box_none).getVisibility());

		// A second screen built without the intent still shows 30 checked, so the choice was
		// stored; the configuration keeps it in milliseconds: 30 × 60 × 1000 = 1800000.
		final VideoPlaybackOptionsActivity again = Robolectric.buildActivity(VideoPlaybackOptionsActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.check_box_30).getVisibility());
		assertEquals(1800000, AppConfiguration.getInstance().getPlaybackTimeout());
	}

	@Test
	public void languageOpensTheDeviceLanguageSettings()
	{
		final PreferenceActivity activity = settings(SettingsType.APPLICATION);
		final Intent language = clickRow(activity, 1);
		final LanguageSettings screen = Robolectric.buildActivity(LanguageSettings.class, language).setup().get();
		screen.findViewById(R.id.open_device_settings_btn).performClick();
		// The button starts the system locale settings by action string, not by a component name.
		assertEquals("android.settings.LOCALE_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
	}
}
