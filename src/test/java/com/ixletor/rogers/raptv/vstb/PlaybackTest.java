/*
 * Drives OnDemandContentDetailsActivity from the play button through to playback against a
 * BackendServer, whose switches (setPaid, refusePlay, setAdTag, endPlayerSessions) choose each
 * scenario. setUp points OpenVideoConfiguration at the server, grants permissions, simulates a
 * location fix and clears singletons a previous test could have left set; tearDown undoes the
 * same. play opens the first movie and signs in, mainVideoAfterTheAd waits out the pre-roll, and
 * deliverEncoding starts the main player. Because replies arrive on other threads, the tests poll
 * with waitFor and then assert on dialogs, fragments and the requests the server recorded.
 */
package com.ixletor.rogers.raptv.vstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.application.service.request.MovieListRequest;
import com.ixletor.rogers.raptv.common.AppHolder;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;
import com.ixletor.rogers.raptv.hdmi.HdmiStatusObserver;
import com.ixletor.rogers.raptv.location.LocationProvider;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.activity.OnDemandContentDetailsActivity;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.service.LibraryService;
import com.lanlaza.nexplayerengine.NexPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.backend.BackendServer;

/**
 * Playback from a movie's details screen: the play button, the sign-in it asks for, the
 * entitlement, the play request with its pre-roll ad, the player fragments and their heartbeats,
 * against the back end's stand-in.
 * <p>
 * The SDK's library, which answers the main video's streaming encoding, does not start in this
 * copy: the names of its download queue's database and table are hidden strings (empty), so
 * LibraryService.start stops at QueueDatabase. Those tests hand the player manager the encoding
 * that the library would answer; from there the NexPlayer engine's stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * The Robolectric application; it is also handed to AppHolder and used for the string
	 * resources in the assertions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ActivityController<OnDemandContentDetailsActivity> screen;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. The server's base URL then goes into the system
		// property that OpenVideoConfiguration reads, before any request is made.
		server = new BackendServer(0).start();
		System.setProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY, server.getBaseUrl());
		// a device that granted the app's permissions, with a location fix
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Keeps any handler already installed; otherwise, exceptions that end a background thread
		// are printed.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		}
		final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The fix comes from the network provider, which the shadow has just marked as enabled,
		// and carries the current time.
		final Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(43.65);
		here.setLongitude(-79.38);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		// the pre-roll's media file plays 3 s; the main video 10 min, with progress each 100 ms
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "media/preroll.mp4"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// These fields are static, so they hold for every player this test creates. Several tests
		// later wait for fragment.retryAttempts to equal the 600000 set here.
		NexPlayer.contentDuration = 600000;
		NexPlayer.timeInterval = 100;
		// as in a new process, no library service is running (another test may have left one)
		ReflectionHelpers.setStaticField(LibraryService.class, "instance", null);
		// Resets state before any activity is built: the location provider, the app holder bound
		// to this test's application, and the signed-in session.
		forgetLocation();
		AppHolder.app.init(app);
		SignInManager.signOut();
	}

	@After
	public void tearDown() {
		// Set only once play has run; the activity is driven down to destroy before the server
		// stops.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// A test may mark HDMI as connected, and the observer is a single shared instance, so the
		// flag is cleared for the next test.
		ReflectionHelpers.setField(HdmiStatusObserver.getInstance(), "connected", false);
		SignInManager.signOut();
		forgetLocation();
		System.clearProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY);
		server.stop();
		// the SDK's event reporting is static: it stops with this test's application
		EventLoggerManager.stopEventReporting();
	}

	/**
	 * The location provider is the app's single one: it keeps the location found and the location
	 * service of the application it first ran in, which a new process would not have.
	 */
	private static void forgetLocation() {
		// Clears the provider's cached location and its manager and marks it uninitialized, so its
		// next use sets it up again from the current application.
		final LocationProvider provider = LocationProvider.getInstance();
		ReflectionHelpers.setField(provider, "lastLocation", null);
		ReflectionHelpers.setField(provider, "locationManager", null);
		((AtomicBoolean) ReflectionHelpers.getField(provider, "initialized")).set(false);
	}

	/** Opens the first movie of the movie list, taps play and signs in as jane. */
	private OnDemandContentDetailsActivity play() throws Exception {
		// The movie list is fetched through the app's own executor. The callback runs off the test
		// thread, so its result passes through a blocking queue.
		final BlockingQueue<RTContentList> movies = new LinkedBlockingQueue<RTContentList>();
		RequestExecutor.execute(new MovieListRequest(), new ResponseCallback<RTContentList>() {
			@Override
			public void onSuccess(final RTContentList response) {
				movies.add(response);
			}

			@Override
			public void onFailure(final OpenVideoResult<RTContentList> error) {
			}
		});
		// poll returns null after 20 seconds without a reply, and onFailure adds nothing, so a
		// failed list ends here in a NullPointerException.
		final BaseContent movie = movies.poll(20, TimeUnit.SECONDS).getContentList().get(0);
		// The details screen reads the movie from the content extra, and setup brings the activity
		// to the resumed, visible state.
		screen = Robolectric.buildActivity(OnDemandContentDetailsActivity.class,
				new Intent(app, OnDemandContentDetailsActivity.class).putExtra("content", movie)).setup();
		// Runs the work the screen posted during setup before the play overlay is clicked.
		ShadowLooper.idleMainLooper();
		screen.get().findViewById(R.id.video_overlay).performClick();
		// The user is signed out, so tapping play shows the login dialog, which is recognized by
		// its username field.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textbox_username) != null);
		final Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.textbox_username)).setText("jane");
		((EditText) login.findViewById(R.id.textbox_password)).setText("secret1");
		login.findViewById(R.id.button_submit).performClick();
		return screen.get();
	}

	/**
	 * Runs the main looper until the condition holds, while replies arrive on other threads; its
	 * clock goes on as the time passes, no faster.
	 */
	private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		// Sets a 40-second wall-clock deadline. Each round runs 10 ms of main looper time and then
		// sleeps 10 ms, and the final check fails with the message timed out if the condition
		// never held.
		final long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static AlertDialog alert() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog stays the latest one, so only a showing dialog counts; waiting for
		// alert() != null therefore means a dialog is on screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Creates the surfaces of the video views under the given view, as the display does. */
	private static void showSurfaces(final View view) {
		if (view instanceof SurfaceView) {
			final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			// The callbacks are copied first, so a callback may add or remove callbacks on the
			// holder while the loop runs.
			for (final SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The main player's fragment, once the pre-roll ad has played and the main video follows. */
	private PKPlayerFragment mainVideoAfterTheAd() throws Exception {
		// Once the ad's fragment appears, its surfaces are created as a display would create them.
		// The ad counts as done when the server has seen the complete tracking request and the ad
		// fragment has gone.
		waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.ad_video_player_container) != null);
		showSurfaces(screen.get().findViewById(R.id.ad_video_player_container));
		waitFor(() -> server.getAdRequests().contains("/track/complete")
				&& screen.get().getSupportFragmentManager().findFragmentById(R.id.ad_video_player_container) == null);
		final PKPlayerFragment fragment = (PKPlayerFragment) screen.get().getSupportFragmentManager()
				.findFragmentById(R.id.video_player_container);
		// The main player's fragment must be set to start on its own after the ad.
		assertTrue(fragment.autoPlay);
		return fragment;
	}

	/**
	 * Hands the player manager the item's streaming encoding as the SDK's library answers it: the
	 * library itself does not start here (see the class comment), so the test gives the answer.
	 */
	private static void deliverEncoding(final PKPlayerFragment fragment, final String url) {
		final ContentEncoding encoding = new ContentEncoding();
		encoding.setContentUrl(url);
		// makePlayer is called by reflection with an encoding that carries only the content URL.
		ReflectionHelpers.callInstanceMethod(fragment.playerManager, "makePlayer",
				ReflectionHelpers.ClassParameter.from(ContentEncoding.class, encoding));
	}

	@Test
	public void refusedEntitlementOffersTheSubscription() throws Exception {
		// jane is not marked as paid here, so the entitlement is refused. The positive button
		// carries the decline text and the negative button the accept text.
		play();
		waitFor(() -> alert() != null);
		assertEquals("A subscription is needed to watch this.", shadowOf(alert()).getMessage().toString());
		assertEquals(app.getString(R.string.subscription_decline), alert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.subscription_accept), alert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void aLocationFoundOnlyAfterPlayIsTappedStillLeadsOn() throws Exception {
		final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		final Location here = locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Clearing every provider's last known location means no fix exists when play is tapped.
		for (final String provider : locations.getAllProviders()) {
			shadowOf(locations).setLastKnownLocation(provider, null);
		}
		// the fix comes once the app listens for one
		final Thread fix = new Thread(() -> {
			// Busy-waits until the app has registered for network updates, then sends the fix
			// saved above. As a daemon, the thread cannot keep the JVM alive if that registration
			// never happens.
			while (shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()) {
				Thread.yield();
			}
			shadowOf(locations).simulateLocation(here);
		});
		fix.setDaemon(true);
		fix.start();
		play();
		waitFor(() -> alert() != null);
		// The flow still reaches the entitlement check, whose refusal shows the subscription
		// dialog.
		assertEquals("A subscription is needed to watch this.", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void preRollAdPlaysAndFetchesItsTrackingUrls() throws Exception {
		// With jane marked as paid, the entitlement passes and the play reply brings the pre-roll.
		server.setPaid("jane", true);
		play();
		waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.ad_video_player_container) != null);
		final PKAdsPlayerFragment ad = (PKAdsPlayerFragment) screen.get().getSupportFragmentManager()
				.findFragmentById(R.id.ad_video_player_container);
		// The ad's cue point names the media file from the VAST reply, whose duration setUp set to
		// 3 seconds.
		assertEquals(server.getBaseUrl() + "media/preroll.mp4", ad.getCuePoint().getRootName());
		mainVideoAfterTheAd();
		// The tracking requests are compared as sets, so their order and any repeats do not
		// matter.
		assertEquals(new HashSet<String>(Arrays.asList("/track/impression", "/track/start", "/track/complete")),
				new HashSet<String>(server.getAdRequests()));
	}

	@Test
	public void mainVideoPlaysWithHeartbeatsUntilAHeartbeatFault() throws Exception {
		server.setPaid("jane", true);
		play();
		final PKPlayerFragment fragment = mainVideoAfterTheAd();
		deliverEncoding(fragment, server.getBaseUrl() + "media/a-100.m3u8");
		// The first heartbeat follows the start of playback. Stripping everything up to the last
		// space leaves only its paused flag.
		waitFor(() -> server.getHeartbeats().size() == 1);
		assertTrue(fragment.playing);
		assertEquals("paused=false", server.getHeartbeats().get(0).replaceAll(".* ", ""));

		// the back end ends the player session: the next heartbeat (the pause's) stops playback
		server.endPlayerSessions();
		fragment.getControlsView().findViewById(R.id.embedded_button_play).performClick();
		waitFor(() -> alert() != null);
		// The refused heartbeat shows the general error and removes the controls. The server's
		// list still holds only the first heartbeat, so the refused one is not among those it
		// records.
		assertEquals(app.getString(R.string.label_general_error), shadowOf(alert()).getMessage().toString());
		assertEquals(null, fragment.getControlsView());
		assertEquals(1, server.getHeartbeats().size());
	}

	@Test
	public void pauseResumeSeekAndFullScreenReachThePlayer() throws Exception {
		server.setPaid("jane", true);
		play();
		final PKPlayerFragment fragment = mainVideoAfterTheAd();
		deliverEncoding(fragment, server.getBaseUrl() + "media/a-100.m3u8");
		// Also waits for retryAttempts to reach 600000, the content duration set in setUp, before
		// the controls are used.
		waitFor(() -> server.getHeartbeats().size() == 1 && fragment.retryAttempts == 600000);
		final PKPlayerControlsView controls = fragment.getControlsView();

		// The play button toggles between pause and resume, and each toggle sends one heartbeat
		// carrying the new paused flag.
		controls.findViewById(R.id.embedded_button_play).performClick();
		waitFor(() -> server.getHeartbeats().size() == 2);
		assertTrue(server.getHeartbeats().get(1).endsWith("paused=true"));
		controls.findViewById(R.id.embedded_button_play).performClick();
		waitFor(() -> server.getHeartbeats().size() == 3);
		assertTrue(server.getHeartbeats().get(2).endsWith("paused=false"));

		// The SeekBar is the container's first child. Setting 300000 and then calling start and
		// stop tracking acts as a drag, after which retryLimit must reach at least that value.
		final SeekBar seekBar = (SeekBar) ((ViewGroup) controls.findViewById(R.id.embedded_seekbar_container)).getChildAt(0);
		seekBar.setProgress(300000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		waitFor(() -> fragment.retryLimit >= 300000);

		// Full screen shows its own controls and sets the window's full-screen flag; the embedded
		// button brings the embedded controls back.
		controls.findViewById(R.id.embedded_button_to_fullscreen).performClick();
		assertEquals(View.VISIBLE, controls.findViewById(R.id.fullscreen_controls).getVisibility());
		assertTrue((screen.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		controls.findViewById(R.id.fullscreen_button_to_embedded).performClick();
		assertEquals(View.VISIBLE, controls.findViewById(R.id.embedded_controls).getVisibility());
	}

	@Test
	public void connectedHdmiBlocksPlayback() throws Exception {
		server.setPaid("jane", true);
		// With HDMI marked as connected before play, the screen refuses playback with the HDMI
		// error and creates no player fragment.
		ReflectionHelpers.setField(HdmiStatusObserver.getInstance(), "connected", true);
		play();
		waitFor(() -> alert() != null);
		assertEquals(app.getString(R.string.playback_error_hdmi_detected), shadowOf(alert()).getMessage().toString());
		assertEquals(null, screen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container));
		assertEquals(null, screen.get().getSupportFragmentManager().findFragmentById(R.id.ad_video_player_container));
	}

	@Test
	public void hdmiConnectedWhilePlayingStopsThePlayer() throws Exception {
		server.setPaid("jane", true);
		play();
		final PKPlayerFragment fragment = mainVideoAfterTheAd();
		deliverEncoding(fragment, server.getBaseUrl() + "media/a-100.m3u8");
		waitFor(() -> fragment.playing && fragment.retryAttempts == 600000);
		// Connecting HDMI during playback shows the same error and removes the player's controls.
		ReflectionHelpers.setField(HdmiStatusObserver.getInstance(), "connected", true);
		waitFor(() -> alert() != null);
		assertEquals(app.getString(R.string.playback_error_hdmi_detected), shadowOf(alert()).getMessage().toString());
		assertEquals(null, fragment.getControlsView());
	}

	@Test
	public void wrappedAdPlaysAndFetchesTheTrackingOfEveryLevel() throws Exception {
		server.setPaid("jane", true);
		// The wrapper ad tag adds a second VAST level, so the tracking requests of both levels
		// must be fetched.
		server.setAdTag("wrapper.xml");
		play();
		mainVideoAfterTheAd();
		assertEquals(new HashSet<String>(Arrays.asList("/track/impression", "/track/wrapper-impression", "/track/start",
				"/track/wrapper-start", "/track/complete")), new HashSet<String>(server.getAdRequests()));
	}

	@Test
	public void playErrorShowsItsDialogAndNoPlayer() throws Exception {
		server.setPaid("jane", true);
		// For this code, the dialog's message begins with the server's own text.
		server.refusePlay("error.code.outside.canada", "This content can only be watched in Canada.");
		play();
		waitFor(() -> alert() != null);
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith("This content can only be watched in Canada."));
		assertEquals(null, screen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container));

		// any other play error shows the general error
		alert().dismiss();
		// The first dialog was dismissed, so alert() waits for the new one. This code, unlike the
		// one above, shows the general error.
		server.refusePlay("content.no.longer.available", "This content is no longer available.");
		screen.get().findViewById(R.id.video_overlay).performClick();
		waitFor(() -> alert() != null);
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith(app.getString(R.string.label_general_error)));
	}

	@Test
	public void playbackTimeoutPausesAndAsksToContinue() throws Exception {
		server.setPaid("jane", true);
		// A 2000 ms timeout ends in the logged-in timeout dialog, with playback paused as the last
		// heartbeat shows. The positive button resumes playback.
		AppConfiguration.getInstance().setPlaybackTimeout(2000);
		play();
		final PKPlayerFragment fragment = mainVideoAfterTheAd();
		deliverEncoding(fragment, server.getBaseUrl() + "media/a-100.m3u8");
		waitFor(() -> alert() != null);
		assertEquals(app.getString(R.string.timeout_dialog_logged_in), shadowOf(alert()).getMessage().toString());
		assertTrue(server.getHeartbeats().get(server.getHeartbeats().size() - 1).endsWith("paused=true"));

		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.getHeartbeats().get(server.getHeartbeats().size() - 1).endsWith("paused=false"));
	}

	@Test
	public void loginAnswerAfterThePlayerHasGoneIsDropped() {
		// a renewed login that ends once the player's fragment has left its screen
		final FragmentPlaybackCallback callback = new FragmentPlaybackCallback(new PKPlayerFragment());
		callback.onSuccess();
		callback.onFailure();
	}
}
