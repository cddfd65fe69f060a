/*
 * Checks RCLinkManager: fetching a link feed from the test server, parsing it into RCLink objects
 * with names per language and images saved to the cache, and mapping failures to RCCode values. It
 * also checks opening the store for an app that is not installed, the interstitial dialog, and
 * launching an installed app. update() builds a manager whose listener stores links, code and
 * status in fields, starts the update, and waits until a status arrives.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

@RunWith(RobolectricTestRunner.class)
public class RCLinkManagerTest {

	private Application mApp;
	private List<RCLink> mLinks;
	private RCCode mCode;
	/**
	 * Status is assigned last in the listener, so waiting for it means links and code are already
	 * set.
	 */
	private RCLinkManager.UpdateStatus mStatus;

	@Before
	public void setUp() throws Exception {
		ZeusTestSupport.startServer();
		mApp = RuntimeEnvironment.getApplication();
	}

	private void update(String feedUrl) throws Exception {
		// The list name "moreapps" is sent to the server as the list query parameter, as the
		// recorded request below shows.
		new RCLinkManager(mApp, feedUrl, "moreapps", null, new RCLinkManager.RCLinkUpdateListener() {
			@Override
			public void onLinksUpdated(List<RCLink> links, int count, RCCode code, RCLinkManager.UpdateStatus status) {
				mLinks = links;
				mCode = code;
				mStatus = status;
			}
		}).updateLinks();
		ZeusTestSupport.waitFor(() -> mStatus != null);
	}

	@Test
	public void listsTheFeedsLinksWithTheirImagesCached() throws Exception {
		update(ZeusServer.httpBase() + "/feed/links.json");

		assertEquals(RCLinkManager.UpdateStatus.ALL_UPDATED, mStatus);
		assertEquals(RCCode.SUCCESS, mCode);
		assertEquals(2, mLinks.size());
		RCLink hockey = mLinks.get(0);
		assertEquals("Hockey Live", hockey.getAppName(RCLanguage.English));
		assertEquals("Hockey en direct", hockey.getAppName(RCLanguage.French));
		assertEquals("nhl", hockey.getSearchCriteria());
		assertNotNull(hockey.getIcon().getImage(RCLanguage.English));
		RCImage banner = hockey.getBannerImages().get(0);
		assertNotNull(banner.getImage(RCLanguage.French));
		// The banner is saved in the cache directory under its cache file name plus ".png".
		assertTrue(new File(mApp.getCacheDir(), banner.getCacheFilename(RCLanguage.English) + ".png").isFile());
		assertTrue(ZeusServer.requests().contains("/zeus/feed/links.json?list=moreapps"));

		// the app is not installed, so its button opens the store
		assertFalse(RCLinkManager.isLinkInstalled(mApp, hockey));
		// With the app missing, this starts a market details intent for the link's package.
		RCLinkManager.launchAppStore(mApp, hockey);
		Intent store = Shadows.shadowOf(mApp).getNextStartedActivity();
		assertEquals("market://details?id=com.example.hockey", store.getDataString());
	}

	@Test
	public void interstitialOpensTheStore() throws Exception {
		update(ZeusServer.httpBase() + "/feed/links.json");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The dialog is shown under the tag "zeus.interstitial", and idling the looper commits it
		// so the lookup below finds it.
		RCLinkManager.showInterstitialScreen(activity.getSupportFragmentManager(), mLinks.get(0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((RCLinkInterstitialDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("zeus.interstitial")).getDialog();

		assertEquals("Hockey Live", ((TextView) dialog.findViewById(
				RCResource.getID(activity, "rc_li_title"))).getText().toString());
		dialog.findViewById(RCResource.getID(activity, "rc_li_appstore_button")).performClick();
		assertEquals("market://details?id=com.example.hockey", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void launchesAnInstalledLinkedApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.news";
		// The package needs an activity with a MAIN and LAUNCHER filter for the link to count as
		// installed and launchable.
		Shadows.shadowOf(mApp.getPackageManager()).installPackage(info);
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("com.example.news", "com.example.news.Main");
		Shadows.shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launch.getComponent());
		Shadows.shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launch.getComponent(),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		RCLink link = new RCLink("com.example.news");

		assertTrue(RCLinkManager.isLinkInstalled(mApp, link));
		assertTrue(RCLinkManager.launchLink(mApp, link, null));
		assertEquals("com.example.news", Shadows.shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void emptyFeedGivesNoLinks() throws Exception {
		update(ZeusServer.httpBase() + "/feed/empty.json");

		assertEquals(RCLinkManager.UpdateStatus.ALL_UPDATED, mStatus);
		assertTrue(mLinks.isEmpty());
	}

	@Test
	public void missingFeedIsAServerError() throws Exception {
		update(ZeusServer.httpBase() + "/feed/nothing.json");

		assertEquals(RCLinkManager.UpdateStatus.ERROR, mStatus);
		assertEquals(RCCode.ERROR_INTERAPPLINKING_SERVER_INTERNAL, mCode);
		assertEquals(404, mCode.getExtraCode());
		// On error the listener gets no list at all, not an empty one.
		assertNull(mLinks);
	}

	@Test
	public void unreachableServerIsAConnectionError() throws Exception {
		// Nothing listens on port 1, so the request fails to connect, which is reported
		// differently from an HTTP error status.
		update("http://127.0.0.1:1/zeus/feed/links.json");

		assertEquals(RCLinkManager.UpdateStatus.ERROR, mStatus);
		assertEquals(RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION, mCode);
	}
}
