/*
 * Exercises DRMAgent content jobs end to end. startAgent starts DrmServer on its default port,
 * sets the native library directory, cache directory, phone permission and device id, and creates
 * the agent with the app's certificate, private key and a chosen media player. open and player
 * record everything they make, so tearDown releases the players, then the contents, then the
 * factory instance. The playback tests read the URL the agent gave the platform player and fetch
 * the rewritten playlists and segments from it. The download tests wait for DownloadEventListener
 * events by running the main looper.
 */
package com.obmelia.drmagent.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.ixletor.rodo.R;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import stubs.server.drm.DrmServer;

/**
 * The agent's content jobs, each opened through DRMAgent.getDRMContent with the clear scheme,
 * over the native library's stand-in and the media the DRM server's stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class DRMContentJobsTest {

	/**
	 * This is the base URL under which the server serves the media each test opens by relative
	 * path.
	 */
	private static final String MEDIA = DrmServer.baseUrl(DrmServer.DEFAULT_PORT) + "/media/files/";

	/**
	 * Every opened content and every player made is recorded, so tearDown can release it even when
	 * a test fails midway.
	 */
	private final List<DRMContent> contents = new ArrayList<DRMContent>();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private Application app;
	private DRMAgent agent;

	private void startAgent(String player) throws Exception {
		DrmServer.start(DrmServer.DEFAULT_PORT);
		// Each data source given to the platform player's shadow reports an 8000 ms duration with
		// no preparation delay, so prepare succeeds for any URL the agent hands over.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
		CacheManager2.cacheDir = new File(app.getCacheDir(), "drm-cache").getAbsolutePath() + "/";
		// Granting READ_PHONE_STATE and setting a fixed device id gives the TelephonyManager
		// shadow an id to return.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("357000000000001");

		// The certificate and private key are passed as raw resource streams, each paired with its
		// PKI type.
		List<Pair<PKIType, InputStream>> pki = new ArrayList<Pair<PKIType, InputStream>>();
		pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, app.getResources().openRawResource(R.raw.pr_certificate)));
		pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, app.getResources().openRawResource(R.raw.pr_privatekey)));
		DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(app, new byte[0], pki);
		DRMAgentConfiguration configuration = new DRMAgentConfiguration();
		// general.selected-media-player chooses the player that retrieveMediaPlayer returns; the
		// tests pass NXP_LIFEVIBES or EXOPLAYER.
		configuration.getDeviceProperties().put("general.selected-media-player", player);
		request.setDRMAgentConfiguration(configuration);
		agent = DRMAgent.DRMAgentFactory.getInstance(request);
	}

	@After
	public void tearDown() {
		// Players are released before their contents and the factory instance last, the reverse of
		// the order in which they were made.
		for (MediaPlayer player : players) {
			player.release();
		}
		for (DRMContent content : contents) {
			content.release();
		}
		DRMAgent.DRMAgentFactory.releaseInstance();
	}

	private DRMContent open(String path, DRMContentFormat format) throws Exception {
		// Every item is opened with the CLEARTEXT scheme, so no license is involved.
		DRMContent content = agent.getDRMContent(new URI(MEDIA + path), format, DRMScheme.CLEARTEXT);
		contents.add(content);
		return content;
	}

	private MediaPlayer player(DRMContent content) {
		MediaPlayer player = content.retrieveMediaPlayer(app);
		players.add(player);
		return player;
	}

	/** The URL the agent handed to the platform player (the stand-in proxy speaks plain HTTP). */
	private static String dataSource(MediaPlayer player) throws Exception {
		// The URL is read by reflection from DataSource's private dataSource field.
		DataSource source = Shadows.shadowOf((android.media.MediaPlayer) player.retrieveMediaPlayer()).getDataSource();
		Field field = DataSource.class.getDeclaredField("dataSource");
		field.setAccessible(true);
		return ((String) field.get(source)).replace("https:", "http:");
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test, with the URL as the message, before the body
		// is read.
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static String lineAfter(String playlist, String prefix) {
		String[] lines = playlist.split("\n");
		// The loop stops one short of the end, so lines[i + 1] always exists; a tag on the very
		// last line is never matched.
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].startsWith(prefix)) {
				// Trimming drops a trailing carriage return, so playlists with CRLF line endings
				// still resolve to a clean URI.
				return lines[i + 1].trim();
			}
		}
		// When the tag is not found, the failure message carries the whole playlist.
		throw new AssertionError(prefix + " not in " + playlist);
	}

	private static List<String> listenForDownload(DRMContent content) {
		final List<String> events = new ArrayList<String>();
		// Only complete, stopped and error are recorded, so the first event in the list tells how
		// the download ended.
		content.setDownloadEventListener(new DownloadManager.DownloadEventListener() {
			public void started(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded) {
			}

			public void segmentDownloaded(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded, int secondsDownloaded) {
			}

			public void complete(DRMContent drmContent, int currentSegment, int totalSegments) {
				events.add("complete " + totalSegments);
			}

			public void stopped(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded) {
				events.add("stopped");
			}

			public void error(DRMContent drmContent, DRMError drmError) {
				events.add("error " + drmError);
			}
		});
		return events;
	}

	private static void awaitEvent(List<String> events) throws InterruptedException {
		// The empty prefix matches any event, so this waits for the first event of any kind.
		awaitEvent(events, "");
	}

	private static void awaitEvent(List<String> events, String prefix) throws InterruptedException {
		// Waits for up to 200 rounds of 50 ms, about 10 seconds, running the main looper each
		// round. On timeout it returns quietly and the caller's assertion reports the failure.
		for (int i = 0; i < 200 && !startsWith(events, prefix); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static boolean startsWith(List<String> events, String prefix) {
		// Iterating over a copy avoids a ConcurrentModificationException if a listener adds an
		// event while the loop reads.
		for (String event : new ArrayList<String>(events)) {
			if (event.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void hlsVariantChosenIsRewrittenAndItsSegmentsServedByTheLocalProxy() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("hls/master.m3u8", DRMContentFormat.HTTP_LIVE_STREAMING);
		List<DRMContent.VideoQualityLevel> levels = content.getVideoQualityLevels();
		// The master playlist offers two video quality levels.
		assertEquals(2, levels.size());
		try {
			content.setVideoQualityLevels(Collections.<DRMContent.VideoQualityLevel>emptyList());
			fail("an empty choice leaves HLS nothing to play");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.NOT_SUPPORTED, e.getDRMError());
		}
		// Keeping only the second level makes the agent rewrite the master playlist: the check
		// below expects only BANDWIDTH=400000 and no BANDWIDTH=200000.
		content.setVideoQualityLevels(Collections.singletonList(levels.get(1)));

		// The player's data source is the agent's proxy on the loopback address, not the server's
		// URL.
		String root = dataSource(player(content));
		assertTrue(root, root.startsWith("http://127.0.0.1:"));
		String master = new String(get(root), "UTF-8");
		assertTrue(master, master.contains("BANDWIDTH=400000"));
		assertFalse(master, master.contains("BANDWIDTH=200000"));

		// The variant URI is resolved against the proxy root, so the variant playlist is also
		// fetched through the proxy.
		String variant = new String(get(URI.create(root).resolve(lineAfter(master, "#EXT-X-STREAM-INF")).toString()), "UTF-8");
		String segment = lineAfter(variant, "#EXTINF");
		assertFalse(variant, segment.contains("high"));
		byte[] ts = get(URI.create(root).resolve(segment).toString());
		// A 188-byte body starting with 0x47 is one MPEG transport stream packet with its sync
		// byte.
		assertEquals(188, ts.length);
		assertEquals(0x47, ts[0]);
	}

	/**
	 * The 60-second limit ends the test if the redirects are followed without end.
	 */
	@Test(timeout = 60000)
	public void aServerRedirectLoopEndsInAnError() throws Exception {
		startAgent("NXP_LIFEVIBES");
		// a server that sends a.m3u8 on to b.m3u8 and b.m3u8 back to a.m3u8
		HttpServer loop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + loop.getAddress().getPort() + "/";
		loop.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", base + (exchange.getRequestURI().getPath().equals("/a.m3u8") ? "b.m3u8" : "a.m3u8"));
			// A 302 with no body sends each request straight on to the other playlist.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		loop.start();
		try {
			try {
				DRMContent content = agent.getDRMContent(new URI(base + "a.m3u8"), DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.CLEARTEXT);
				contents.add(content);
				// The error may come from getDRMContent or from this call; either way it must be
				// IO_HTTP_ERROR.
				content.getVideoQualityLevels();
				fail("opened a redirect loop");
			} catch (DRMAgentException e) {
				assertEquals(DRMError.IO_HTTP_ERROR, e.getDRMError());
			}
			// and as the native library's request, through the bridge
			assertEquals(-49, ((DRMAgentNativeBridge.HttpRequestCallbackResponse) DRMAgentNativeBridge
					.nativeMakeHttpRequestCallback(base + "a.m3u8", "GET", "", null)).mJNIError);
		} finally {
			loop.stop(0);
		}
	}

	@Test
	public void downloadAndPlayCachesTheSegmentsAndPlaysThemFromTheCache() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("hls/master.m3u8", DRMContentFormat.HTTP_LIVE_STREAMING);
		final List<String> events = listenForDownload(content);
		// Unlike the Smooth test, no download() call is made; the download is expected to finish
		// once the player has been made.
		content.enableDownloadAndPlay(new DRMContent.DownloadAndPlayRequest());
		MediaPlayer player = player(content);
		String root = dataSource(player);
		awaitEvent(events);
		// The first recorded event must be complete, not stopped or error.
		assertTrue(events.toString(), events.get(0).startsWith("complete"));
		assertEquals(DRMCacheState.COMPLETE, agent.getDownloadManager().isCached(content.getOriginalContentURI()));

		// The server's request count is taken after the download, so any later fetch that reached
		// the server would raise it.
		int served = DrmServer.requests().size();
		String master = new String(get(root), "UTF-8");
		String variant = new String(get(URI.create(root).resolve(lineAfter(master, "#EXT-X-STREAM-INF")).toString()), "UTF-8");
		byte[] ts = get(URI.create(root).resolve(lineAfter(variant, "#EXTINF")).toString());
		assertEquals(0x47, ts[0]);
		// The unchanged count shows that the master, variant and segment were all served from the
		// cache through the proxy.
		assertEquals(served, DrmServer.requests().size());
	}

	@Test
	public void smoothManifestIsParsedAndItsChunksCached() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("smooth/Manifest", DRMContentFormat.SMOOTH_STREAMING);
		// The bit rate of the first quality level and the language of the first audio track are
		// read from the Smooth manifest.
		assertEquals(300000, content.getVideoQualityLevels().get(0).mBitRate);
		assertEquals("eng", content.getAudioTracks().get(0).mLanguage);

		final List<String> events = listenForDownload(content);
		content.enableDownloadAndPlay(new DRMContent.DownloadAndPlayRequest());
		// Here the download is started explicitly through the agent's download manager, after
		// download-and-play is enabled.
		agent.getDownloadManager().download(content);
		awaitEvent(events);
		assertTrue(events.toString(), events.get(0).startsWith("complete"));
		assertEquals(DRMCacheState.COMPLETE, agent.getDownloadManager().isCached(content.getOriginalContentURI()));
		// The server log must show a fragment request for the 300000 quality level.
		assertTrue(DrmServer.requests().contains("GET /media/files/smooth/QualityLevels(300000)/Fragments(video=20000000)"));

		// a ranged fragment that the native player stores, it reads back from the same offset
		String manifest = content.getOriginalContentURI().toString();
		byte[] fragment = {1, 2, 3};
		// The retrieve call repeats the store call's URLs and its 100 and 3, and must return the
		// three stored bytes.
		DRMAgentNativeBridge.nativeHttpStoreCachedData(manifest, manifest + "/part", 100, 3, 1000, fragment);
		assertArrayEquals(fragment, DRMAgentNativeBridge.nativeHttpRetrieveCachedData(content, manifest, manifest + "/part", 100, 3));
	}

	@Test
	public void releasingTheAgentReleasesContentWithAPendingDownload() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("smooth/Manifest", DRMContentFormat.SMOOTH_STREAMING);
		content.enableDownloadAndPlay(new DRMContent.DownloadAndPlayRequest());

		// The content has download-and-play enabled but no player or download call; releasing the
		// factory must still leave it RELEASED.
		DRMAgent.DRMAgentFactory.releaseInstance();
		assertEquals(DRMContentState.RELEASED, content.getDRMContentState());
	}

	@Test
	public void dashItemOpensAsAPlaylistOfItsRepresentations() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("dash/manifest.mpd", DRMContentFormat.MPEG_DASH);
		// The MPD's first video quality level has a 500000 bit rate.
		assertEquals(500000, content.getVideoQualityLevels().get(0).mBitRate);

		String root = dataSource(player(content));
		String master = new String(get(root), "UTF-8");
		// video and audio bandwidths with a tenth on top
		assertTrue(master, master.contains("BANDWIDTH=620400"));
		String variant = new String(get(URI.create(root).resolve(lineAfter(master, "#EXT-X-STREAM-INF")).toString()), "UTF-8");
		// Splitting on #EXTINF gives one more piece than there are tags, so three segments are
		// expected. #EXT-X-ENDLIST marks the playlist as complete rather than live.
		assertEquals(variant, 3, variant.split("#EXTINF").length - 1);
		assertTrue(variant, variant.contains("#EXT-X-ENDLIST"));
	}

	@Test
	public void mp4HlsAndSmoothItemsStartOnTheExoPlayer() throws Exception {
		startAgent("EXOPLAYER");
		// Each row pairs a media path with the name of a DRMContentFormat constant, which is
		// passed to valueOf.
		for (String[] item : new String[][] {{"mp4/clip.mp4", "MP4"}, {"hls/master.m3u8", "HTTP_LIVE_STREAMING"}, {"smooth/Manifest", "SMOOTH_STREAMING"}}) {
			MediaPlayer player = player(open(item[0], DRMContentFormat.valueOf(item[1])));
			final List<String> events = new ArrayList<String>();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					events.add("prepared");
				}
			});
			player.prepareAsync();
			// awaitEvent runs the looper until the prepared callback is recorded or its time runs
			// out.
			awaitEvent(events);
			player.start();

			// Exactly one prepared event is expected per item, with the item path as the failure
			// message.
			assertEquals(item[0], "[prepared]", events.toString());
			assertTrue(item[0], player.isPlaying());
		}
		// The MP4 must have been fetched from the server itself.
		assertTrue(DrmServer.requests().contains("GET /media/files/mp4/clip.mp4"));
	}

	@Test(timeout = 20000)
	public void aDashItemOnTheExoPlayerFailsOnTheCallersThread() throws Exception {
		startAgent("EXOPLAYER");
		DRMContent content = open("dash/manifest.mpd", DRMContentFormat.MPEG_DASH);
		try {
			// player() throws before adding the player to the list, so there is nothing of it to
			// release.
			player(content);
			fail("made a player");
		} catch (DRMAgentException e) {
			// The exception reaches the test thread, and its message names the format that could
			// not be handled.
			assertTrue(e.getMessage(), e.getMessage().contains("Unhandled DRM content format: MPEG_DASH"));
		}
	}

	@Test(timeout = 20000)
	public void aSyncPrepareOnTheExoPlayerOfAMissingItemFails() throws Exception {
		startAgent("EXOPLAYER");
		// The missing file must make the synchronous prepare fail with an IOException.
		MediaPlayer player = player(open("mp4/missing.mp4", DRMContentFormat.MP4));
		try {
			player.prepare();
			fail("prepared");
		} catch (IOException e) {
			// the time limit interrupts a prepare that still waits
			assertFalse(e.getMessage(), e.getMessage().startsWith("Interrupted"));
		}
	}

	@Test(timeout = 20000)
	public void aPlayerThatFailsToBindItsHeaderLeavesOtherThreadsFreeToReleaseContent() throws Exception {
		startAgent("NXP_LIFEVIBES");
		// Content is opened from bytes that are not a PIFF header, under the PLAYREADY scheme, so
		// making a player fails.
		final DRMContent content = agent.getDRMContent("no header".getBytes("UTF-8"), DRMContentFormat.PIFF, DRMScheme.PLAYREADY);
		contents.add(content);
		try {
			player(content);
			fail("made a player");
		} catch (DRMAgentException expected) {
		}

		// Releasing from a separate thread and joining it checks that the failed player creation
		// left nothing that blocks release; the 20-second limit turns a hang into a failure.
		Thread releaser = new Thread(new Runnable() {
			public void run() {
				content.release();
			}
		});
		releaser.start();
		releaser.join();
		assertEquals(DRMContentState.RELEASED, content.getDRMContentState());
	}

	@Test
	public void sideloadedSrtAndSubSubtitlesAreTimedTextOfThePlayer() throws Exception {
		startAgent("NXP_LIFEVIBES");
		DRMContent content = open("hls/master.m3u8", DRMContentFormat.HTTP_LIVE_STREAMING);
		MediaPlayer player = player(content);
		final List<String> shown = new ArrayList<String>();
		player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			public void onSubtitle(MediaPlayer mp, Subtitle subtitle) {
				shown.add(subtitle.getInterval().getStart() + " " + subtitle.getFullText());
			}
		});
		player.prepare();
		// The platform player's shadow lets the test set the playback position directly.
		ShadowMediaPlayer shadow = Shadows.shadowOf((android.media.MediaPlayer) player.retrieveMediaPlayer());

		DRMContent.SubtitleTrack srt = new DRMContent.SubtitleTrack("en", "srt", DRMContent.SubtitleTrackType.SUBTITLE, null, DRMContent.FourCC.SRT);
		DRMContent.SubtitleTrack sub = new DRMContent.SubtitleTrack("fr", "sub", DRMContent.SubtitleTrackType.SUBTITLE, null, DRMContent.FourCC.SUB);
		// Both subtitle files are streamed from the server into the content's sideloaded subtitle
		// manager.
		content.getSideloadedSubtitleManager().addSubtitles(srt, new URL(MEDIA + "subtitles/sample.srt").openStream(), 0);
		content.getSideloadedSubtitleManager().addSubtitles(sub, new URL(MEDIA + "subtitles/sample.sub").openStream(), 0);

		// At 1200 ms the SRT cue that starts at 1000 ms is active, so selecting the track must
		// deliver "1000 Hello there".
		shadow.setCurrentPosition(1200);
		content.setSubtitleTrack(srt);
		awaitEvent(shown, "1000 ");
		assertEquals("1000 Hello there", shown.get(shown.size() - 1));

		shadow.setCurrentPosition(4500);
		// At 4500 ms the SUB cue that starts at 4000 ms is due; its line break arrives in
		// getFullText as CRLF.
		content.setSubtitleTrack(sub);
		awaitEvent(shown, "4000 ");
		assertEquals("4000 Two\r\nlines", shown.get(shown.size() - 1));
		// Clearing the subtitle track stops subtitle delivery before tearDown releases the player.
		content.setSubtitleTrack(DRMContent.NO_SUBTITLE_TRACK);
	}

	@Test
	public void lifevibesPlayerStartsOnItsStandIn() throws Exception {
		startAgent("NXP_LIFEVIBES");
		MediaPlayer lifevibes = player(open("hls/master.m3u8", DRMContentFormat.HTTP_LIVE_STREAMING));
		// With NXP_LIFEVIBES selected, the object behind the agent's player is an LVMediaPlayer.
		assertTrue(lifevibes.retrieveMediaPlayer() instanceof LVMediaPlayer);
		lifevibes.prepare();
		lifevibes.start();
		assertTrue(lifevibes.isPlaying());
	}
}
