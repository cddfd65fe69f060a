/*
 * Exercises the playback requests through BackendRule against the rule's server: channel detail,
 * the entitlement check, the play request with its heartbeat, and loading the play reply's ads.
 * signIn supplies the access token. The play tests call setPaid on the rule's server first, since
 * an unpaid user is refused entitlement with the upsell error. The heartbeat from the play reply
 * is then reused for HeartbeatRequest, and the ads are resolved by AdLoader through its own
 * callback, outside BackendRule.run.
 */
package com.ixletor.rogers.raptv.application.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.model.AssetMovie;
import com.ixletor.rogers.raptv.modelactions.ChannelDetail;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import com.ixletor.rogers.raptv.application.service.AdLoader;
import com.ixletor.rogers.raptv.application.service.AdsLoadedCallback;
import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Channel detail, entitlement and heartbeat through the app's request classes against the back
 * end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRequestsTest {

	@Rule
	public final BackendRule backend = new BackendRule();

	/**
	 * Unlike the account tests, this does not check for a login failure, so a failed login shows
	 * up here as a NullPointerException.
	 */
	private static String signIn() throws InterruptedException {
		return BackendRule.run(new LoginRequest("jane", "secret1")).response.getUserAccessToken();
	}

	/**
	 * Builds a movie with only its soa id set, which is all these tests give the requests about
	 * the asset.
	 */
	private static AssetMovie movie(final String soaId) {
		final AssetMovie movie = new AssetMovie();
		movie.setSoaId(soaId);
		return movie;
	}

	@Test
	public void channelDetailListsTheChannelsTitles() throws InterruptedException {
		// The channel detail reply is cast to ChannelDetail, a content list that also carries the
		// channel's name.
		final BackendRule.Outcome<RTContentList> detail = BackendRule.run(new ChannelDetailRequest("ch-2"));
		final ChannelDetail channel = (ChannelDetail) detail.response;
		assertEquals("OMNI", channel.getName());
		assertEquals(3, channel.getContentList().size());
		assertEquals("Harbour Lights", channel.getContentList().get(0).getTitle());
	}

	@Test
	public void entitlementIsRefusedUnpaid() throws InterruptedException {
		// setPaid is not called here, so entitlement is refused: response stays null and the
		// failure's code maps to the upsell type.
		final BackendRule.Outcome<EntitlementResponse> entitlement = BackendRule.run(
				new EntitlementRequest(movie("a-100"), null, signIn()));
		assertNull(entitlement.response);
		assertEquals(OpenVideoErrorType.ENTITLEMENT_ROGERS_UPSELL,
				OpenVideoErrorType.findByCode(entitlement.failure.getErrorCode()));
	}

	@Test
	public void heartbeatOfThePlayerSession() throws InterruptedException {
		final String token = signIn();
		// Marking the user paid lets the play request succeed; its heartbeat then carries a 60 000
		// ms interval and 3 allowed misses.
		backend.server.setPaid("jane", true);
		final Location location = new Location("test");
		final PlayResponse play = BackendRule.run(new PlayVideoRequest(movie("a-100"), location, token)).response;
		final Heartbeat heartbeat = play.getHeartbeat();
		assertEquals(60000, heartbeat.getInterval());
		assertEquals(3, heartbeat.getMaxFailures());
		// The played content is set on the heartbeat before HeartbeatRequest is built from it.
		heartbeat.setContent(movie("a-100"));

		final BackendRule.Outcome<OpenVideoResponse> beat = BackendRule.run(new HeartbeatRequest(heartbeat, token));
		assertTrue(beat.response.isSuccess());

		// Changing the session id to "ended" makes the server answer the next beat with the
		// heartbeat fault 0 error.
		heartbeat.setSessionId("ended");
		final BackendRule.Outcome<OpenVideoResponse> fault = BackendRule.run(new HeartbeatRequest(heartbeat, token));
		assertEquals(OpenVideoErrorType.HEART_BEAT_FAULT_0, OpenVideoErrorType.findByCode(fault.failure.getErrorCode()));
	}

	@Test
	public void adsOfThePlayReplyResolveFromTheirVast() throws InterruptedException {
		final String token = signIn();
		backend.server.setPaid("jane", true);
		final PlayResponse play = BackendRule.run(new PlayVideoRequest(movie("a-100"), new Location("test"), token)).response;

		// AdLoader reports through its own callback, so the cue points are handed over through a
		// blocking queue and polled for up to 20 seconds; poll gives null on timeout, which then
		// fails at size.
		final BlockingQueue<List<NodeCuePoint>> loaded = new LinkedBlockingQueue<List<NodeCuePoint>>();
		AdLoader.loadAds(play.getVideoAds(), new AdsLoadedCallback() {
			@Override
			public void onAdsLoaded(final List<NodeCuePoint> cuePoints) {
				loaded.add(cuePoints);
			}
		});
		final List<NodeCuePoint> cuePoints = loaded.poll(20, TimeUnit.SECONDS);
		assertEquals(1, cuePoints.size());
		// The first cue point's node carries a start attribute whose URL is the server's base URL
		// plus track/start, so the VAST was resolved through the rule's server.
		final String start = cuePoints.get(0).getNode().getAttributeValues("start").iterator().next();
		assertEquals(backend.server.getBaseUrl() + "track/start", start);
	}
}
