package com.ixletor.rogers.raptv.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.AppHolder;
import com.ixletor.rogers.raptv.tabletsettings.MoreAppPreferenceActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

/**
 * The more-apps screen lists the apps of the feed that the configuration names, served by the
 * account server's stand-in (its host is mapped to this machine by the test run's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsFeedTest
{
	private HttpServer server;

	@After
	public void stopServer()
	{
		if (this.server != null)
		{
			this.server.stop(0);
		}
	}

	@Test
	public void moreAppsScreenShowsTheFeedsApps() throws Exception
	{
		final String feedUrl = AppConfiguration.getDefaultConfiguration().getRogersZeusIntegration().getTabletUrl();
		this.server = ZeusServer.start(new URL(feedUrl).getPort(), false);
		AppHolder.app.init(RuntimeEnvironment.getApplication());
		final MoreAppPreferenceActivity activity = Robolectric.buildActivity(MoreAppPreferenceActivity.class).setup()
				.get();
		final PreferenceScreen screen = activity.getPreferenceScreen();
		final long end = System.currentTimeMillis() + 15000;
		while (screen.getPreferenceCount() == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, screen.getPreferenceCount());
		final Preference hockey = screen.getPreference(0);
		final View row = hockey.getView(null, activity.getListView());
		assertEquals("Hockey Live", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		final Button install = (Button) row.findViewById(R.id.action_button);
		assertEquals(activity.getString(R.string.rogers_app_install), install.getText().toString());
		assertEquals("News Now", ((TextView) screen.getPreference(1).getView(null, activity.getListView())
				.findViewById(R.id.toptext)).getText().toString());
		assertTrue(ZeusServer.requests().contains(new URL(feedUrl).getPath()));

		// not installed: the row's button opens the store
		install.performClick();
		assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
