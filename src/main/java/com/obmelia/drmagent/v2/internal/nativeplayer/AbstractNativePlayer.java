package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioQualityLevel;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.MediaType;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.formats.hls.PlaylistMapper;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The responsibility of an {@link AbstractNativePlayer} is to manage all playback aspects of the content that belongs
 * to the same UUID. After creation the {@link #initialize()} method is called, which creates the proxy objects (if
 * needed). The object is released through the {@link #shutdown()} method.
 */
public abstract class AbstractNativePlayer
{
	public static String TAG = "AbstractNativePlayerHelper";

	private float bandwidthMultiplier = 1.0f;

	private ArrayList<VideoQualityLevel> videoQualityLevels;

	private ArrayList<AudioTrack> audioTracks;

	protected String mappedPlaylist;

	protected boolean activeMapping = false;
	private AudioTrack selectedAudioTrack = DRMContent.DEFAULT_AUDIO_TRACK;
	private AudioQualityLevel selectedAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
	private SubtitleTrack selectedSubtitleTrack = DRMContent.NO_SUBTITLE_TRACK;
	private ArrayList<SubtitleTrack> subtitleTracks;

	/** The {@link DRMContent} object which in this process is managed by this {@link AbstractNativePlayer} instance. */
	protected DRMContentImpl content;

	protected boolean proxyEnabled = false;

	protected boolean initialized = false;
	protected URL url;

	protected List<DRMHeaderInfo> headerInfos;

	protected UUID uuid;

	private boolean useKeyExtensions;
	private URL rootUrl;

	boolean liveMode = false;

	protected ProxyClass proxy;

	/**
	 * Instantiates a new {@link AbstractNativePlayer}
	 * 
	 * @param srcUrl
	 *            the {@link URL} of the root content being played.
	 * @param drmHeaderInfos
	 *            The {@link DRMHeaderInfo} objects that were parsed from the content.
	 * @param uuid
	 *            the UUID to be used.
	 */
	private AbstractNativePlayer (URL srcUrl, List<DRMHeaderInfo> drmHeaderInfos, UUID uuid)
	{
		// The three-argument constructor is private, so every subclass goes through the
		// five-argument one and always gets these null checks first.
		DRMUtilities.requireNonNull("url", srcUrl);
		DRMUtilities.requireNonNull("uuid", uuid);
		DRMUtilities.requireNonNull("drmHeaderInfos", drmHeaderInfos);

		DRMUtilities.logDebug(TAG, "URL: " + srcUrl);
		DRMUtilities.logDebug(TAG, "Handles: " + drmHeaderInfos);
		DRMUtilities.logDebug(TAG, "UUID: " + uuid);

		this.url = srcUrl;
		this.headerInfos = drmHeaderInfos;
		this.uuid = uuid;
	}

	protected AbstractNativePlayer (URL srcUrl, List<DRMHeaderInfo> drmHeaderInfos, UUID uuid, ProxyClass proxyClass,
			boolean useKeyExtensions)
	{
		// The header infos list is stored as given, not copied, so later changes by the caller are
		// seen by getNativeHandle().
		this(srcUrl, drmHeaderInfos, uuid);
		this.useKeyExtensions = useKeyExtensions;
		this.proxy = proxyClass;
		// Proxy use defaults to whether a proxy object was supplied. If setProxyEnabled(true) is
		// called with a null proxy, initialize(), stop() and startProxy() will dereference null.
		this.proxyEnabled = proxyClass != null;
		// The cast relies on the configured value for this key being a Float. A device property
		// stored under the same key with another type fails here with ClassCastException.
		this.bandwidthMultiplier = (Float) NativePlayerProperties
				.getProperty(NativePlayerProperties.HlsProperties.HLS_BANDWIDTH_MULTIPLIER);
	}

	/**
	 * Instructs this {@link AbstractNativePlayer} to use or to bypass the proxy.
	 * 
	 * @param proxyEnabled
	 *            the proxyEnabled to set
	 */
	public final void setProxyEnabled (boolean proxyEnabled)
	{
		this.proxyEnabled = proxyEnabled;
	}

	/**
	 * Initializes the proxy object that is used to map the playlist.
	 * 
	 * All native player implementations should override this method to initialize the specific proxy object for each
	 * format implementation.
	 */
	protected abstract void initializeProxy ();

	/**
	 * This is synchronized, but stop() and shutdown() are not. The initialized flag is set only
	 * after onInitialize() returns, so an exception leaves the player uninitialized and stop() and
	 * shutdown() become no-ops.
	 */
	public final synchronized void initialize () throws Exception
	{
		long startTime = System.currentTimeMillis();

		// The proxy must exist before onInitialize(), because subclasses may rely on it there.
		if (proxyEnabled)
		{
			initializeProxy();
		}

		onInitialize();

		if (DRMUtilities.isDetailLogging())
		{
			DRMUtilities.logDebug(TAG, "Initialization completed in %d ms", (System.currentTimeMillis() - startTime));
			DRMUtilities.logDebug(TAG, "  Using Proxy:         %s.", proxyEnabled);
		}

		this.initialized = true;
	}

	protected void onInitialize () throws Exception
	{
		// Empty for others to override
	}

	/**
	 * Stopping is done in two phases. shutdown() on the proxy starts the stop, onStop() lets the
	 * subclass react, and proxy.stop() then completes it. Reordering these changes what the
	 * subclass sees in onStop().
	 */
	public final void stop ()
	{
		if (initialized)
		{
			long startStopTime = System.currentTimeMillis();
			if (proxyEnabled)
			{
				DRMUtilities.logDebug(TAG, "Initiating stopping of proxy");
				proxy.shutdown();
				DRMUtilities.logDebug(TAG, "Stopping of proxy initiated");
			}
			onStop();

			if (proxyEnabled)
			{
				long proxyStartStop = System.currentTimeMillis();
				DRMUtilities.logDebug(TAG, "Stopping proxy proper");
				proxy.stop();
				DRMUtilities.logDebug(TAG, "Proxy properly stopped (" + (System.currentTimeMillis() - proxyStartStop)
						+ "ms)");
			}

			DRMUtilities.logDebug(TAG, "Stop completed in " + (System.currentTimeMillis() - startStopTime));
		}
	}

	protected void onStop ()
	{
		// Empty for others to override
	}

	/**
	 * Shutting down removes this UUID's URL mappings before onShutdown(), so subclass cleanup no
	 * longer finds mapped entries. Calling it again before another initialize() does nothing.
	 */
	public final void shutdown ()
	{
		if (initialized)
		{
			DRMUtilities.logDebug(TAG, "Shutdown requested");
			UrlMapper.clearEntries(this.uuid);

			onShutdown();

			DRMUtilities.logDebug(TAG, "Shutdown complete");

			// Clear cached items.
			selectedAudioTrack = null;
			// Both selected audio fields become null here, while selectedSubtitleTrack keeps its
			// value. Callers of the getters after shutdown must handle null.
			selectedAudioQualityLevel = null;

			// rootUrl and mappedPlaylist are not cleared. After a re-initialize, getProxyRootUrl()
			// keeps returning the previously resolved URL.
			proxy = null;
			videoQualityLevels = null;
			audioTracks = null;
			subtitleTracks = null;
			content = null;
			initialized = false;
		}
	}

	/**
	 * Notifies the {@link AbstractNativePlayer} that the quality level has been changed.
	 * 
	 * @param newQualityLevel
	 *            the new quality level.
	 */
	public void onQualityLevelChanged (int newQualityLevel)
	{
		// Empty for others to override
	}

	/**
	 * Selects the current audio track.
	 * 
	 * @param audioTrack
	 *            The {@link AudioTrack} being selected.
	 * @param audioQualityLevel
	 *            The {@link AudioQualityLevel} being selected.
	 */
	public final void selectAudio (AudioTrack audioTrack, AudioQualityLevel audioQualityLevel)
	{
		this.selectedAudioTrack = audioTrack;
		this.selectedAudioQualityLevel = audioQualityLevel;
		onAudioTrackSelected(audioTrack, audioQualityLevel);
	}

	protected void onAudioTrackSelected (AudioTrack audioTrack, AudioQualityLevel audioQualityLevel)
	{
		// Empty for others to override
	}

	public final void selectSubtitle (SubtitleTrack subtitleTrack)
	{
		this.selectedSubtitleTrack = subtitleTrack;
		onSubtitleTrackSelected(subtitleTrack);
	}

	protected void onSubtitleTrackSelected (SubtitleTrack subtitleTrack)
	{
		// Empty for others to override
	}

	/**
	 * Method to get the {@link AudioQualityLevel} that is currently being used.
	 * 
	 * @return the corresponding {@link AudioQualityLevel}.
	 */
	public final AudioQualityLevel getSelectedAudioQualityLevel ()
	{
		return selectedAudioQualityLevel;
	}

	public final AudioTrack getSelectedAudioTrack ()
	{
		return selectedAudioTrack;
	}

	public final SubtitleTrack getSelectedSubtitleTrack ()
	{
		return selectedSubtitleTrack;
	}

	/**
	 * This bypasses the cache and calls loadVideoQualityLevels() each time. Use
	 * getCachedVideoQualityLevels() to reuse the first result.
	 */
	public final List<VideoQualityLevel> getVideoQualityLevels () throws Exception
	{
		return loadVideoQualityLevels();
	}

	/**
	 * Called by {@link #getVideoQualityLevels()} and {@link #getCachedVideoQualityLevels()}.
	 * 
	 * @return the list of available {@link VideoQualityLevel} objects.
	 * @see #getVideoQualityLevels()
	 */
	protected List<VideoQualityLevel> loadVideoQualityLevels () throws Exception
	{
		return Collections.emptyList();
	}

	/**
	 * Returns the list of available {@link AudioTrack} objects.
	 * 
	 * @return The list of {@link AudioTrack} objects.
	 */
	protected List<AudioTrack> loadAudioTracks () throws Exception
	{
		// By default there is exactly one audio track. The list is fixed-size, so callers must not
		// add to or remove from it.
		return Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
	}

	protected List<SubtitleTrack> loadSubtitleTracks () throws Exception
	{
		return Collections.emptyList();
	}

	/**
	 * Forwards an option value to this player.
	 * 
	 * @param key
	 *            the option key.
	 * @param value
	 *            the option value.
	 */
	public final void setOption (String key, String value)
	{
		onOptionSet(key, value);
	}

	protected void onOptionSet (String key, String value)
	{
		// Empty for others to override
	}

	/**
	 * Sets the video quality levels to be used when mapping playlists.
	 * 
	 * @param qualityLevels
	 *            the video quality levels to cache.
	 */
	public final void setVideoQualityLevels (List<VideoQualityLevel> qualityLevels)
	{
		// A defensive copy is made so later changes to the caller's list do not affect mapping. A
		// null argument throws NullPointerException.
		this.videoQualityLevels = new ArrayList<VideoQualityLevel>(qualityLevels);
	}

	public final void setAudioTracks (List<AudioTrack> tracks)
	{
		this.audioTracks = new ArrayList<AudioTrack>(tracks);
	}

	public final void setSubtitleTracks (List<SubtitleTrack> subtitleTracks)
	{
		this.subtitleTracks = new ArrayList<SubtitleTrack>(subtitleTracks);
	}

	/**
	 * Returns the cached video quality levels, loading them on first use.
	 * 
	 * @return the cached video quality levels.
	 */
	public final List<VideoQualityLevel> getCachedVideoQualityLevels () throws Exception
	{
		// The load happens only while the field is null. A list set through
		// setVideoQualityLevels(), even an empty one, is returned as is and never reloaded.
		if (videoQualityLevels == null)
		{
			videoQualityLevels = new ArrayList<VideoQualityLevel>(loadVideoQualityLevels());
		}
		return videoQualityLevels;
	}

	public final List<AudioTrack> getAudioTracks () throws Exception
	{
		return loadAudioTracks();
	}

	public final List<SubtitleTrack> getSubtitleTracks () throws Exception
	{
		return loadSubtitleTracks();
	}

	protected void onShutdown ()
	{
		// Empty for others to override
	}

	/**
	 * onBeforeProxyStart() runs even when the proxy is disabled. The returned URL is null in that
	 * case.
	 */
	public final URL startProxy () throws Exception
	{
		URL proxyUrl = null;

		onBeforeProxyStart();

		if (proxyEnabled)
		{
			DRMUtilities.logDebug(TAG, "Starting proxy");
			proxy.start();
			DRMUtilities.logDebug(TAG, "Proxy started with local URL: " + getProxyRootUrl());
			proxyUrl = getProxyRootUrl();
		}

		return proxyUrl;
	}

	protected final boolean isProxyEnabled ()
	{
		return proxyEnabled;
	}

	protected void onBeforeProxyStart () throws Exception
	{
		// This method is empty for others to override
	}

	/**
	 * Determines if the content referenced by this {@link AbstractNativePlayer} is a live content. Implementations
	 * need to override this method to return the appropriate value.
	 * 
	 * @return <code>true</code> if the content is live, <code>false</code> otherwise.
	 */
	public boolean isLiveContent ()
	{
		return false;
	}

	/**
	 * The URL is resolved lazily once and then cached, so prepareRootPlaylist() must run before
	 * the first call. Otherwise mappedPlaylist is still null when it is resolved.
	 */
	public final URL getProxyRootUrl ()
	{
		if (rootUrl == null)
		{
			rootUrl = proxy.resolveUrl(mappedPlaylist);
		}

		DRMUtilities.logDebug(TAG, "Retrieving root URL: " + rootUrl);

		return rootUrl;
	}

	protected final void prepareRootPlaylist (HlsPlaylist2 playlist) throws Exception
	{
		this.mappedPlaylist = mapPlaylists(playlist);
	}

	/**
	 * This method evaluates whether an specific {@link HlsPlaylist2} object needs to be included or omitted in the list
	 * of returned playlists.
	 * 
	 * @param availableVqls
	 *            The {@link List} of {@link VideoQualityLevel} objects that are reported as available.
	 * @param playlist
	 *            The {@link HlsPlaylist2} object being evaluated.
	 * @return <code>true</code> if this variant playlist needs to be omitted.
	 */
	public static boolean isVideoLevelOmitted (List<VideoQualityLevel> availableVqls, HlsPlaylist2 playlist)
	{
		boolean omit = false;

		DRMUtilities.logDebug(TAG, "Evaluating playlist with bitrate %d", playlist.getBandwidth());
		DRMUtilities.logDebug(TAG, "Video Quality Levels: " + availableVqls);

		// If there's no video quality levels, nothing should be omitted.
		if (availableVqls != null && !availableVqls.isEmpty())
		{
			omit = true;
			for (VideoQualityLevel vql : availableVqls)
			{
				// If it's listed among the available video quality levels, then it must be included as well.
				if (playlist.getBandwidth() == vql.mBitRate)
				{
					omit = false;
					break;
				}
			}
		}
		return omit;
	}

	/**
	 * This works like isVideoLevelOmitted() but matches by AudioTrack.equals. A playlist whose
	 * getAudioTrack() is null throws NullPointerException once the list is non-empty.
	 */
	public static boolean isAudioTrackOmitted (List<AudioTrack> availableAudioTracks, HlsPlaylist2 playlist)
	{
		boolean omit = false;

		DRMUtilities.logDebug(TAG, "Evaluating playlist with audio track %s", playlist.getAudioTrack());
		DRMUtilities.logDebug(TAG, "Audio tracks: " + availableAudioTracks);

		// If there's no audio tracks, nothing should be omitted.
		if (availableAudioTracks != null && !availableAudioTracks.isEmpty())
		{
			omit = true;
			for (AudioTrack audioTrack : availableAudioTracks)
			{
				// If it's listed among the available audio tracks, then it must be included as well.
				if (playlist.getAudioTrack().equals(audioTrack))
				{
					omit = false;
					break;
				}
			}
		}
		return omit;
	}

	/**
	 * This is the opposite default from audio and video: with no subtitle tracks selected, every
	 * subtitle rendition is omitted.
	 */
	public static boolean isSubtitleTrackOmitted (List<SubtitleTrack> availableSubtitleTracks, HlsPlaylist2 playlist)
	{
		boolean omit = true;

		DRMUtilities.logDebug(TAG, "Evaluating playlist with subtitle track %s", playlist.getSubtitleTrack());
		DRMUtilities.logDebug(TAG, "Subtitle tracks: " + availableSubtitleTracks);

		// If there's no subtitle tracks, everything is omitted.
		if (availableSubtitleTracks != null && !availableSubtitleTracks.isEmpty())
		{
			for (SubtitleTrack subtitleTrack : availableSubtitleTracks)
			{
				// If it's listed among the available subtitle tracks, then it must be included as well.
				if (subtitleTrack.equals(playlist.getSubtitleTrack()))
				{
					omit = false;
					break;
				}
			}
		}
		return omit;
	}

	/**
	 * The given playlist is mapped first, then its variants and renditions. This recurses into
	 * each included child when activeMapping is set, and returns the local URL of the given
	 * playlist only.
	 */
	private String mapPlaylists (HlsPlaylist2 playlist) throws Exception
	{
		if (videoQualityLevels != null)
		{
			DRMUtilities.logDebug(TAG, "Video Quality Levels: %s", new Object[] { videoQualityLevels });
		}

		PlaylistMapper mapper = createRequest(this.uuid);

		// The quality levels and URL resolver must be set before getBytes(), which produces the
		// rewritten playlist through the mapper.
		playlist.setQualityLevels(videoQualityLevels);
		playlist.setUrlResolver(mapper);
		playlist.parse(mapper);
		byte[] returnedPlaylist = mapper.getBytes();

		if (DRMUtilities.isDetailEnabled())
		{
			DRMUtilities.logDebug(TAG, "Mapped root playlist: " + new String(returnedPlaylist));
		}

		// Local URL of the mapped root playlist.
		String mappedUrl = UrlMapper.mapUrl(uuid, playlist.getUri().toString(), playlist.variant ? UrlMapper.MappedEntryType.PLAYLIST
				: UrlMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8", !playlist.isLive(), returnedPlaylist,
				DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), playlist.getBandwidth()).target;

		for (HlsPlaylist2 variantPlaylist : playlist.getVariants())
		{
			// Bandwidth filtering applies only to HLS content. Other formats map every variant.
			if (content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING)
			{
				DRMUtilities.logDebug(TAG, "Looking at playlist with bitrate: %d", variantPlaylist.getBandwidth());
				if (isVideoLevelOmitted(videoQualityLevels, variantPlaylist))
				{
					DRMUtilities.logDebug(TAG, "Omitting not selected video quality level %d",
							variantPlaylist.getBandwidth());
					continue;
				}
				DRMUtilities.logDebug(TAG, "Including selected video quality level %d", variantPlaylist.getBandwidth());
			}

			DRMUtilities.logDebug(TAG, "Mapping variant playlist");

			UrlMapper.MappedEntry mappedEntry = UrlMapper.mapUrl(uuid, variantPlaylist.getUri().toString(),
					variantPlaylist.variant ? UrlMapper.MappedEntryType.PLAYLIST : UrlMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8", !variantPlaylist
							.isLive(), null, DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), variantPlaylist.getBandwidth());

			// The entry is registered under the declared bandwidth but also records the measured
			// bitrate.
			mappedEntry.actualBandwidth = variantPlaylist.getBitrate();
			String variantUrl = mappedEntry.target;

			DRMUtilities.logDebug(TAG, "Variant playlist mapped: %s -> %s", variantUrl, variantPlaylist.getUri()
					.toString());
			if (activeMapping)
			{
				DRMUtilities.logDebug(TAG, "Actively mapping variant playlist as well");
				mapPlaylists(variantPlaylist);
			}
		}

		DRMUtilities.logDebug(TAG, "Done mapping variant playlists");

		for (HlsPlaylist2 mediaPlaylist : playlist.getRenditions())
		{
			boolean omit = false;

			// Rendition filtering happens only in live mode for HLS. Otherwise every audio and
			// subtitle rendition is mapped.
			if (liveMode && content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING)
			{
				if (mediaPlaylist.getMediaType() == MediaType.AUDIO)
				{
					DRMUtilities.logDebug(TAG, "Looking at playlist with audio track: %s", mediaPlaylist.getAudioTrack());
					omit = isAudioTrackOmitted(audioTracks, mediaPlaylist);
				}
				else if (mediaPlaylist.getMediaType() == MediaType.SUBTITLES)
				{
					DRMUtilities.logDebug(TAG, "Looking at playlist with subtitle track: %s",
							mediaPlaylist.getSubtitleTrack());
					omit = isSubtitleTrackOmitted(subtitleTracks, mediaPlaylist);
				}
			}

			if (!omit)
			{
				DRMUtilities.logDebug(TAG, "Mapping media playlist");
				UrlMapper.MappedEntry mappedMediaEntry = UrlMapper.mapUrl(uuid, mediaPlaylist.getUri().toString(),
						mediaPlaylist.variant ? UrlMapper.MappedEntryType.PLAYLIST : UrlMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8", !mediaPlaylist
								.isLive(), null, DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), mediaPlaylist.getBandwidth());

				mappedMediaEntry.actualBandwidth = mediaPlaylist.getBitrate();
				String mediaUrl = mappedMediaEntry.target;

				DRMUtilities
						.logDebug(TAG, "Media playlist mapped: %s -> %s", mediaUrl, mediaPlaylist.getUri().toString());
				if (activeMapping)
				{
					DRMUtilities.logDebug(TAG, "Actively mapping media playlist as well");
					mapPlaylists(mediaPlaylist);
				}
			}
		}

		DRMUtilities.logDebug(TAG, "Done mapping media playlists");
		return mappedUrl;
	}

	public final void enableActiveMapping ()
	{
		this.activeMapping = true;
	}

	public final boolean isLiveMode ()
	{
		return this.liveMode;
	}

	/**
	 * With key extensions enabled, the mapper's callback is the key-extension parser and the
	 * filter from createKeyInfo() is created but not used. updateKeyExtensions() depends on that
	 * callback type.
	 */
	public final PlaylistMapper createRequest (UUID uuid)
	{
		PlaylistMapper mapper = null;
		PlaylistFilter filter = createKeyInfo();

		if (useKeyExtensions)
		{
			KeyExtensionsParserCallback callback = new KeyExtensionsParserCallback(content.getKeyExtensionManager()
					.getKeyExtensionInformation(uuid));
			mapper = new PlaylistMapper(uuid, callback);
		}
		else
		{
			mapper = new PlaylistMapper(uuid, filter);
		}

		mapper.setKeyRequired(isKeyRequired());

		// Only HLS supports renditions.
		if (content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING)
		{
			// The selection lists may be null here, which means no selection has been set.
			mapper.setVideoQualityLevels(videoQualityLevels);
			mapper.setAudioTracks(audioTracks);
			mapper.setSubtitleTracks(subtitleTracks);
		}

		mapper.setBandwidthMultiplier(bandwidthMultiplier);

		return mapper;
	}

	/**
	 * Writes the playlist of the mapped entry into the mapper, which then holds its bytes.
	 */
	public final void prepareRequest (UrlMapper.MappedEntry entry, PlaylistMapper mapper) throws Exception
	{
		mapPlaylist(entry, mapper);
	}

	public final void updateKeyExtensions (UUID uuid, PlaylistMapper mapper)
	{
		if (useKeyExtensions)
		{
			DRMUtilities.logDebug(TAG, "Using key extensions, will evaluate update of key extension information");
			// This cast assumes the mapper came from createRequest() with key extensions on. A
			// mapper built otherwise throws ClassCastException.
			KeyExtensionsParserCallback callback = ((KeyExtensionsParserCallback) mapper.getCallback());
			if (callback.hasExtensions())
			{
				DRMUtilities.logDebug(TAG, "Found key extensions, will update key extension manager");
				content.getKeyExtensionManager().updateKeyExtensionInformation(uuid, callback.getExtensions());
			}
			else
			{
				DRMUtilities.logDebug(TAG, "Found key extensions, will update key extension manager");
			}
		}
		else
		{
			DRMUtilities.logDebug(TAG, "Key extensions are not used: no update required.");
		}
	}

	protected abstract PlaylistFilter createKeyInfo ();

	protected abstract boolean isKeyRequired ();

	public void onPlaylistMapped (UrlMapper.MappedEntry mappedEntry) throws Exception
	{
		// Empty for others to override
	}

	public int getMaxVariantDepth ()
	{
		return 0;
	}
	
	/**
	 * Sets the display size to be used during playback.
	 *
	 * @param width
	 *            the display width.
	 * @param height
	 *            the display height.
	 */
	public final void setDisplaySize(int width, int height)
	{
		// Pass on this display size to the content.
		content.notifyBitrateSwitch(width, height);
	}

	public abstract String mapPlaylist (UrlMapper.MappedEntry entry, PlaylistFilter filter) throws Exception;

	public final long getNativeHandle ()
	{
		// Only the first header info's handle is used. A value of 0 means no header info was
		// available.
		long handle = 0L;

		if (headerInfos != null && headerInfos.size() > 0)
		{
			handle = headerInfos.get(0).getNativeHandlePointer();
		}
		else
		{
			DRMUtilities.logDebug(TAG, "Unable to obtain a handle to content from url %s", url);
		}

		return handle;
	}

	public final void enableLiveMode () throws IOException
	{
		this.liveMode = true;
	}
}
