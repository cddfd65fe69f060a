/*
 * Plays Smooth Streaming content through the local proxy by presenting it as HLS playlists. create
 * builds the proxy when it is enabled, constructs the helper and calls initialize; onInitialize
 * then picks a default audio track. onBeforeProxyStart configures a SmoothStreamingSegmentator
 * from native player properties, starts it on a separate thread, builds the master playlist from
 * the manifest, and joins that thread before returning. Variant playlists are generated from the
 * manifest, keyed by the last element of the requested path, and SegmentRequestHandler answers
 * media segment requests with native segment data from the segmentator. Track, option and quality
 * callbacks are forwarded to the segmentator, and onStop shuts it down.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.isAllowedByPlayer;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.logDebug;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.logError;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.requireNonNull;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.getProperty;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_BANDWIDTH_REDUCING_FACTOR;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_DOWNLOAD_THREAD_RATIO;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_DROPS_COUNT;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_DROP_DEVIATION;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_FLOATING_AVERAGE_NUM_SEGMENTS;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_MAXIMUM_NUM_CACHED_SEGMENTS;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_MAX_HTTP_RETRIES;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_NUM_SECONDS_PER_SEGMENT;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_SPIKES_COUNT;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_SPIKE_DEVIATION;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_SPIKE_WEIGHT;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_THROUGHPUT_MULTIPLIER;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_TYPICAL_INITIAL_BANDWIDTH;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties.SMOOTH_VARIANT_PLAYLIST_BANDWIDTH_MULTIPLIER;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioQualityLevel;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.CacheLookup;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistWriter;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.HlsProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper.MappedEntry;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper.MappedEntryType;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ContentResponseSource.ContentResponse;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * {@link AbstractNativePlayer} implementation that handles Smooth streams / content.
 */
public final class SmoothPlayerHelper extends AbstractNativePlayer
{
    private static final String TAG = "SmoothNativePlayerHelper";

    /**
     * Chunks per segment, from computeChunksPerSegment; used for the url mapper capacity, as the
     * segmentator lookahead, and when variant playlists are generated.
     */
    int timescale;
    /**
     * Bandwidth multiplier for the master playlist, read from the variant playlist bandwidth
     * multiplier property.
     */
    private float playbackRate;
    
    /**
     * The parsed Smooth manifest.
     */
    SmoothStreamingManifest2 manifest;
    
    /**
     * Downloads and muxes the segments served through the proxy.
     */
    private SmoothStreamingSegmentator segmentator;

    /**
     * Construct (initialize the abstract native player) a new SmoothPlayerHelper.
     */
    private SmoothPlayerHelper(
            URL url,
            List<DRMHeaderInfo> headerInfos,
            UUID uuid,
            ProxyClass proxy,
            SmoothStreamingManifest2 manifest)
            throws Exception
    {
        super(url, headerInfos, uuid, proxy, false);
        
        // The manifest is mandatory; initialization, track loading and stream setup all read it.
        requireNonNull("smoothStreamingManifest", manifest);
        this.manifest = manifest;
    }

    @Override
    public final boolean isLiveContent()
    {
        boolean result = this.manifest.isLive();
        return result;
    }

    @Override
    protected final void onInitialize()
            throws Exception
    {
        logDebug(TAG, "Initializing with remote URL: " + url);
        logDebug(TAG, "UUID: " + uuid);
        
        // We need a manifest!
        if (manifest == null)
        {
            // Fails with MEDIA_DESCRIPTOR_PARSE_ERROR here rather than with a NullPointerException
            // further on; onShutdown is the method that clears the field.
            throw new DRMAgentException("SmoothStreaming manifest still not available, even after parse",
                        DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }

        // Defaults to the first manifest audio track and its first quality level, so that track
        // needs at least one quality level or get(0) throws; with no audio tracks nothing is
        // selected.
        if (getSelectedAudioTrack() == null)
        {
            if (manifest.getAudioTracks().size() > 0)
            {
                logDebug(TAG, "Found " + manifest.getAudioTracks().size() + " audio tracks, select the 1st");
                selectAudio(
                        manifest.getAudioTracks().get(0),
                        manifest.getAudioTracks().get(0).getAudioQualityLevels().get(0));
            }
        }
    }
    
    /**
     * This method is executed just before the proxy is actually started, sets up the segmentator
     * and waits for its initialization to finish.
     */
    @Override
    protected final void onBeforeProxyStart()
            throws Exception
    {
        // Without an enabled proxy nothing is set up here, and segmentator stays null.
        if (proxyEnabled && proxy != null)
        {
            playbackRate = (Float) getProperty(SMOOTH_VARIANT_PLAYLIST_BANDWIDTH_MULTIPLIER);
            
            StreamIndex streamIndex;
            // Audio-only manifests (hasNoStreams) use the first audio stream, others the first
            // video stream; its chunk list drives timescale and the mapper capacity.
            if (manifest.hasNoStreams())
            {
                streamIndex = manifest.getFirstAudioStream();
            }
            else
            {
                streamIndex = manifest.getFirstVideoStream();
            }
            
            timescale = SmoothStreamingHelper.computeChunksPerSegment(
                    streamIndex,
                    (Integer) getProperty(SMOOTH_NUM_SECONDS_PER_SEGMENT));
            
            List<QualityLevel> qualityLevels = manifest.getVideoQualityLevels();
            // Uses integer division: 302 chunks at 5 per segment give 60 segments, and 60 times 4
            // quality levels gives a capacity of 240.
            UrlMapper.setCapacity(streamIndex.getChunkCount() / timescale * qualityLevels.size());
            
            // The segmentator is fully configured below before the initializer thread calls start
            // on it.
            segmentator = new SmoothStreamingSegmentator(headerInfos, url, manifest, content);
            
            // Ok, select audio right now... (make sure it's set in the segmentator!)
            AudioQualityLevel audioQualityLevel = getSelectedAudioQualityLevel();
            AudioTrack audioTrack = getSelectedAudioTrack();
            segmentator.setAudio(audioTrack, audioQualityLevel);
            segmentator.setSubtitleTrack(getSelectedSubtitleTrack());

            // Live mode sets the first cached video quality level on the segmentator.
            if (isLiveMode())
            {
                segmentator.setVideoQualityLevel(getCachedVideoQualityLevels().get(0));
            }

            // Set the bit rates level
            List<Integer> bitrates = new ArrayList<>();
            // Bit rates are collected in the manifest order of the video quality levels.
            for (ListIterator<QualityLevel> it = qualityLevels.listIterator(); it.hasNext();)
            {
                bitrates.add(it.next().getBitrate());
            }
            
            segmentator.setBitrates(bitrates);
            
            int downloadPercent = (Integer) getProperty(SMOOTH_DOWNLOAD_THREAD_RATIO);
            segmentator.setDownloadThreadPercent(downloadPercent);
            
            int downloadRetries = (Integer) getProperty(SMOOTH_MAX_HTTP_RETRIES);
            segmentator.setChunkRetries(downloadRetries);
            
            float throughputMultiplier = (Float) getProperty(SMOOTH_THROUGHPUT_MULTIPLIER);
            segmentator.setThroughputMultiplier(throughputMultiplier);

            int initialBandwidth = (Integer) getProperty(SMOOTH_TYPICAL_INITIAL_BANDWIDTH);
            segmentator.setInitialBandwidth(initialBandwidth);
            
            float bandwidthReductionFactor = (Float) getProperty(SMOOTH_BANDWIDTH_REDUCING_FACTOR);
            segmentator.setBandwidthReductionFactor(bandwidthReductionFactor);
            
            float weight = (Float) getProperty(SMOOTH_SPIKE_WEIGHT);
            segmentator.setWeight(weight);
            
            int sampleCount = (Integer) getProperty(SMOOTH_SPIKES_COUNT);
            segmentator.setSampleCount(sampleCount);
            
            int deviation = (Integer) getProperty(SMOOTH_SPIKE_DEVIATION);
            segmentator.setDeviation(deviation);
            
            int sampleCount2 = (Integer) getProperty(SMOOTH_DROPS_COUNT);
            segmentator.setSecondSampleCount(sampleCount2);
            
            int deviation2 = (Integer) getProperty(SMOOTH_DROP_DEVIATION);
            segmentator.setSecondDeviation(deviation2);
            
            int maxValues= (Integer) getProperty(SMOOTH_FLOATING_AVERAGE_NUM_SEGMENTS);
            segmentator.setMaxValuesCount(maxValues);

            segmentator.setLookahead(timescale);

            int maximumNumCached = (Integer) getProperty(SMOOTH_MAXIMUM_NUM_CACHED_SEGMENTS);
            segmentator.setCacheSize(maximumNumCached);

            // start runs on its own thread so the master and root playlists are prepared
            // meanwhile; its exceptions are only logged, so the join below returns normally even
            // when start fails.
            Thread initializer = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        segmentator.start();
                    }
                    catch (Exception e)
                    {
                        logError(TAG, "Error while executing initialize on segmentator: " + e.getMessage(), e);
                    }
                }
            });

            initializer.start();

            // The master playlist text is generated from the manifest and the cached video quality
            // levels, then parsed as an HlsPlaylist2 rooted at the content URL.
            String master = SmoothStreamingHelper.buildMasterPlaylist(proxyEnabled, playbackRate, manifest, getCachedVideoQualityLevels());
            HlsPlaylist2 playlist = new HlsPlaylist2(url, master);
            if (activeMapping)
            {
                // Read once, when the listener is created, and captured by it.
                final int bitrateLimit = getBitrateLimit();
                playlist.setListener(new CacheLookup()
                {
                    @Override
                    public final byte[] loadCached(String key, URL downloadlocation)
                    {
                        logDebug(TAG, "Request for variant: %s %s",
                                 key, downloadlocation.toString());

                        PlaylistWriter pw = new PlaylistWriter();
                        // The last path element names the variant: for a path ending in /800000
                        // the playlist is generated for 800000, and a non-numeric element makes
                        // Integer.valueOf throw NumberFormatException.
                        String value = downloadlocation.getPath();
                        int lastPos = value.lastIndexOf("/");
                        value = value.substring(lastPos + 1);
                        // Passes the selected track's name as it is, whereas mapPlaylist passes
                        // null for the default and single audio tracks.
                        SmoothStreamingHelper.generateVariantPlaylist(manifest,
                                Integer.valueOf(value).intValue(),
                                timescale, bitrateLimit,
                                getSelectedAudioTrack().mName,
                                pw);
                        return pw.toByteArray();
                    }
                });
            }
            
            // The root playlist is prepared while start may still be running; the join after it
            // blocks until the initializer thread ends.
            prepareRootPlaylist(playlist);

            // Wait for the segmentator initialization to finish
            initializer.join();
        }
    }

    @Override
    protected final void onStop()
    {
        if (segmentator != null) {
            segmentator.shutdown();
            // Once cleared, the null-checked callbacks below do nothing.
            segmentator = null;
        }
    }

    @Override
    protected final void onShutdown()
    {
        manifest = null;
    }
    
    @Override
    protected final List<AudioTrack> loadAudioTracks()
            throws Exception
    {
        List<AudioTrack> audioTracks = new ArrayList<>();
        for (AudioTrack audioTrack : manifest.getAudioTracks())
        {
            // Only tracks whose codec string is accepted by isAllowedByPlayer are offered.
            if (isAllowedByPlayer(audioTrack.mAudioCodec.toString()))
            {
                audioTracks.add(audioTrack);
            }
        }

        if (audioTracks.isEmpty())
        {
            // Falls back to SINGLE_AUDIO_TRACK; Arrays.asList returns a fixed-size list, so tracks
            // can't be added to or removed from it.
            audioTracks = Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
        }

        return audioTracks;
    }

    @Override
    protected final List<SubtitleTrack> loadSubtitleTracks()
            throws Exception
    {
        // Returned as the manifest provides them, without the codec filter applied to audio.
        return manifest.getSubtitleTracks();
    }
    
    @Override
    protected final void onAudioTrackSelected(AudioTrack audioTrack, AudioQualityLevel audioQualityLevel)
    {
        if (segmentator != null) {
            segmentator.setAudio(audioTrack, audioQualityLevel);
        }
    }
    
    @Override
    protected final void onOptionSet(String name, String value)
    {
        if (segmentator != null) {
            segmentator.setSelector(name, value);
        }
    }

    @Override
    protected final void onSubtitleTrackSelected(SubtitleTrack subtitleTrack)
    {
        if (segmentator != null) {
            segmentator.setSubtitleTrack(subtitleTrack);
        }
    }

    @Override
    public final List<VideoQualityLevel> loadVideoQualityLevels()
            throws Exception
    {
        return SmoothStreamingHelper.buildQualityLevels(manifest);
    }

    @Override
    public final void onQualityLevelChanged(int index)
    {
        // No null check here: this needs the segmentator created by onBeforeProxyStart and not yet
        // cleared by onStop.
        segmentator.seek(index); 
    }

    @Override
    public final void onPlaylistMapped(MappedEntry entry)
            throws Exception
    {
        // Only playlist entries switch the bit rate: the last path element, parsed as an int, goes
        // to switchBitrate, and other entry types are ignored.
        if (entry.entryType == MappedEntryType.PLAYLIST) {
            String pathString = new URL(entry.url).getPath();
            int lastPart = pathString.lastIndexOf("/");
            String videoTrack = pathString.substring(lastPart + 1);
            segmentator.switchBitrate(Integer.parseInt(videoTrack));
        }
    }

	@Override
	public final int getMaxVariantDepth() {
		return -1;
	}
    
	@Override
	public final String mapPlaylist(MappedEntry entry, PlaylistFilter filter) throws Exception {

		String pathString = new URL(entry.url).getPath();
		int lastPart = pathString.lastIndexOf("/");
		String selectedVideoTrack = pathString.substring(lastPart + 1);
		logDebug(TAG, "Prepare variant playlist: " + pathString + " video bit-rate: " + selectedVideoTrack);
		AudioTrack selectedAudioTrack = getSelectedAudioTrack();
		String audioTag = null;
		// audioTag stays null for the default and single audio tracks, so only another selected
		// track's name is passed on.
		if (selectedAudioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) == false
				&& selectedAudioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK) == false) {
			audioTag = selectedAudioTrack.mName;
		}

		// For live manifests, when refreshIfLive returns true the cache thread is woken so the
		// feeder can go on past the previously listed chunks.
		if (manifest.isLive()
				&& manifest.refreshIfLive()) {
			segmentator.wakeCacheThread();
		}

		final int bitrateLimit = getBitrateLimit();
		SmoothStreamingHelper.generateVariantPlaylist(manifest,
				Integer.parseInt(selectedVideoTrack), timescale, bitrateLimit,
				audioTag, filter);

		// The playlist is written into filter, so nothing is returned.
		return null;
	}

    private static int getBitrateLimit()
    {
        // With segment skipping enabled the limit is the HLS target live duration property;
        // otherwise it is Integer.MAX_VALUE.
        return HlsPlaylist2.isSegmentSkippingEnabled() 
                ? (Integer) getProperty(HlsProperties.HLS_TARGET_LIVE_DURATION)
                : Integer.MAX_VALUE;
    }
    
    @Override
    protected final boolean isKeyRequired()
    {
        return true;
    }

    public static AbstractNativePlayer create(
            DRMContentImpl content,
            List<DRMHeaderInfo> headerInfos,
            URL url,
            UUID uuid,
            int max_poc,
            SmoothStreamingManifest2 manifest,
            boolean proxyEnabled)
            throws Exception
    {
        ProxyClass myProxy = null;
        // The proxy exists only when proxyEnabled is set; otherwise onBeforeProxyStart sets
        // nothing up.
        if (proxyEnabled)
        {
            myProxy = new ProxyClass(content.getAgent(), url, uuid, max_poc, 1,
                                     content.isDownloadAndPlay());
        }
        SmoothPlayerHelper helper = new SmoothPlayerHelper(url, headerInfos, uuid, myProxy, manifest);
        // content is set before initialize; onBeforeProxyStart passes it to the segmentator, and
        // the segment handler uses its subtitle controller.
        helper.content = content;
        helper.initialize();
        
        return helper;
    }

    @Override
    protected final PlaylistFilter createKeyInfo()
    {
        return null;
    }

    @Override
    protected final void initializeProxy()
    {
        // Routes the proxy's media segment requests to SegmentRequestHandler, which serves them
        // from the segmentator.
        proxy.setContentHandler(new SegmentRequestHandler(this));
    }

    final class SegmentRequestHandler extends AbstractRequestHandler
    {
        private String tag = "SmoothProxyRequestHandler";
        
        public SegmentRequestHandler(AbstractNativePlayer nativePlayerHelper)
        {
            super(nativePlayerHelper);
        }

        @Override
        protected final void handleMediaSegment(MappedEntry entry,
                    ContentResponse response)
        {
            try
            {
                String pathString = new URL(entry.url).getPath();
                logDebug(tag, "Retrieving segment reference for: " + entry.target
                         + " path: " + pathString);

                TSSegmentInfo info;
                
                try
                {
                    // A DRMAgentException passes through unchanged; any other failure is logged
                    // and wrapped as UNEXPECTED_CONTENT_ERROR.
                    info = segmentator.getSegment(pathString);
                }
                catch (DRMAgentException e1)  // Re-throw, no need to handle this
                {
                    throw e1;
                }
                catch (Exception e1)
                {
                    String errorMessage = "Error while retrieving segment data: " + e1.getMessage();
                    logError(tag, errorMessage, e1);
                    throw new DRMAgentException(errorMessage, DRMError.UNEXPECTED_CONTENT_ERROR, e1);
                }
                
                // A null segment is treated as an error, not as an empty response.
                if (info == null) 
                {
                    logError(tag, "Error while retrieving segment data, no ts segment info available");
                    throw new DRMAgentException("Error while retrieving segment data, no ts segment info available",
                            DRMError.UNEXPECTED_CONTENT_ERROR);
                }
                else
                {
                	logDebug(tag, "Segment data retrieved: " + info._segmentSize
                              + " byte(s), reference: " + info._dataReference);

                    // Subtitles carried in the segment go to the subtitle controller for the
                    // selected subtitle track.
                    if (info._subtitles != null && !info._subtitles.isEmpty())
                    {
                        content.getSubtitleController().addSubtitles(getSelectedSubtitleTrack(), info._subtitles, false);
                    }
                    
                    // Ownership of the native buffer moves to the response, with releaseBuffer set
                    // and bandwidth taken from the measured throughput; the info's reference and
                    // size are zeroed after this so the segment info no longer points at memory
                    // the response now owns.
                    response.dataReference = info._dataReference;
                    response.contentLength = info._segmentSize;
                    response.releaseBuffer = true;
                    response.hasData = true;
                    response.bandwidth = info._throughPut;
                    
                    // We no longer manage this reference
                    info._dataReference = 0L;
                    info._segmentSize = 0;
                    
                    logDebug(tag, "HandleMediaSegment end");
                }
            }
            catch (DRMAgentException e)
            {
                // Re-throw, don't handle
                throw e;
            }
            catch (Exception e)
            {
                // Anything else, such as a malformed entry URL, is wrapped as
                // UNEXPECTED_CONTENT_ERROR.
                throw new DRMAgentException("Error occurred while retrieving segment: " + e.getMessage(),
                        DRMError.UNEXPECTED_CONTENT_ERROR,
                        e);
            }
        }
    }
}
