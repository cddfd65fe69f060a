/*
 * Checks the app's more-apps screens and the home page banner against two local servers. One is
 * the HTTP server started here on the port of the configured tablet feed URL. The other is the
 * back end run by the BrowseTesting rule. Each test builds an activity through Robolectric and
 * pumps the main looper while replies arrive on other threads. It then checks the rows, images and
 * button labels the feed produced, and which activity or dialog a click brings up.
 */
package com.ixletor.rogers.raptv.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.gridview.BrowseTesting;
import com.ixletor.rogers.raptv.tabletsettings.MoreAppPreferenceActivity;
import com.ixletor.rogers.raptv.ui.activity.setting.PreferenceActivity;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsType;
import com.ixletor.rogers.raptv.vod.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.zeus.ZeusServer;

/**
 * The more-apps screens list the apps of the feed that the configuration names, and the home page
 * shows its banner, served by the account server's stand-in (its host is mapped to this machine by
 * the test run's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsFeedTest
{
	/**
	 * Read once when the class loads. Its port decides where the server listens and its path is
	 * what the request log must show, so both sides use the same address.
	 */
	private static final String FEED_URL = AppConfiguration.getDefaultConfiguration().getRogersZeusIntegration()
			.getTabletUrl();

	@Rule
	public final BrowseTesting backend = new BrowseTesting();

	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		// The feed URL must carry an explicit port, because java.net.URL.getPort returns -1 when
		// none is given.
		this.server = ZeusServer.start(new URL(FEED_URL).getPort(), false);
	}

	@After
	public void stopServer()
	{
		// @After still runs when startServer threw before assigning the field, so the field can be
		// null here.
		if (this.server != null)
		{
			// A delay of 0 stops the server at once, without waiting for exchanges still in
			// progress.
			this.server.stop(0);
		}
	}

	@Test
	public void moreAppsScreenShowsTheFeedsApps() throws Exception
	{
		final MoreAppPreferenceActivity activity = Robolectric.buildActivity(MoreAppPreferenceActivity.class).setup()
				.get();
		final PreferenceScreen screen = activity.getPreferenceScreen();
		// Gives the feed up to 15 seconds. Each round sleeps 10 ms and then idles the main looper
		// so the reply's posted callbacks can run. The loop ends as soon as any preference
		// appears.
		final long end = System.currentTimeMillis() + 15000;
		while (screen.getPreferenceCount() == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}

		// If the deadline passed with the screen still empty, the test fails here. Otherwise the
		// feed must have produced exactly two rows.
		assertEquals(2, screen.getPreferenceCount());
		final Preference hockey = screen.getPreference(0);
		// A null convertView makes the preference inflate a fresh row, with the activity's list as
		// parent.
		final View row = hockey.getView(null, activity.getListView());
		assertEquals("Hockey Live", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		final Button install = (Button) row.findViewById(R.id.action_button);
		assertEquals(activity.getString(R.string.rogers_app_install), install.getText().toString());
		assertEquals("News Now", ((TextView) screen.getPreference(1).getView(null, activity.getListView())
				.findViewById(R.id.toptext)).getText().toString());
		// Proves the rows came from this server, not from some other source.
		assertTrue(ZeusServer.requests().contains(new URL(FEED_URL).getPath()));

		// not installed: the row's button opens the store
		install.performClick();
		// Non-null only when the click started an activity.
		assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void phoneMoreAppsListsTheFeedsApps() throws Exception
	{
		// This extra makes the shared settings activity show its more-apps list instead of another
		// settings type.
		final Intent intent = new Intent().putExtra("settings_type", SettingsType.MORE_APPS);
		final PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.settings_list);
		BrowseTesting.waitFor(() -> list.getChildCount() == 2);
		// texts walks visible views in layout order, so each row gives its title followed by its
		// button label.
		assertEquals(Arrays.asList("Hockey Live", activity.getString(R.string.rogers_app_install), "News Now",
				activity.getString(R.string.rogers_app_install)), BrowseTesting.texts(list));

		list.getChildAt(0).findViewById(R.id.action_button).performClick();
		// The store link carries the package id of the first app in the feed.
		assertEquals("market://details?id=com.example.hockey",
				Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void featuredShowsTheFeedsBannerWhichOpensItsInterstitial() throws Exception
	{
		// The intent names the component explicitly, as the launcher would.
		final MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())).setup().get();
		final ViewGroup list = (ViewGroup) home.getListView();
		// The banner tile comes first, ahead of the three featured titles, and shows no text.
		BrowseTesting.waitFor(() -> list.getChildCount() > 0 && visibleCells((ViewGroup) list.getChildAt(0)) == 4);
		// The banner is the first cell of the first row.
		final View banner = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertTrue(BrowseTesting.texts(banner).isEmpty());

		banner.performClick();
		// Commits pending fragment transactions so the interstitial's dialog exists before the
		// latest dialog is read.
		home.getSupportFragmentManager().executePendingTransactions();
		final Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(BrowseTesting.texts(interstitial.getWindow().getDecorView())
				.containsAll(Arrays.asList("Hockey Live", "Watch every game.")));
	}

	/**
	 * Counts only VISIBLE children, so hidden or gone cells in a page do not count toward the four
	 * expected.
	 */
	private static int visibleCells(final ViewGroup page)
	{
		int count = 0;
		for (int i = 0; i < page.getChildCount(); i++)
		{
			if (page.getChildAt(i).getVisibility() == View.VISIBLE)
			{
				count++;
			}
		}
		return count;
	}
}
