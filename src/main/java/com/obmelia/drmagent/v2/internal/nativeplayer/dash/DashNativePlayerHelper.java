/*
 * Plays DASH content through the HLS-based native player proxy by presenting the DASH manifest as
 * HLS playlists and serving segments muxed from DASH chunks. create builds the optional proxy and
 * the helper, then calls initialize; onInitialize loads the manifest. Before the proxy starts, a
 * SegmentSource is built from the manifest and turned into a master playlist. Later playlist
 * requests refresh the manifest and have SegmentSource write a variant playlist, and segment
 * requests are answered by DashProxyRequestHandler with data muxed by SegmentSource. The manifest
 * and segment source are shared state that onShutdown clears.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ContentResponseSource;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Native player helper for DASH content, serving HLS playlists and muxed segments through the proxy.
 */
public final class DashNativePlayerHelper extends AbstractNativePlayer {

    /**
     * Most recently loaded manifest; refreshManifest replaces it whenever it is missing or reports
     * that it is not loaded.
     */
    private Manifest manifest;
    /**
     * Created in onBeforeProxyStart, so mapPlaylist, audio track selection and segment requests
     * depend on that having run first.
     */
    private SegmentSource segmentSource;
    public static String TAG2 = "DashNativePlayerHelper";


    /**
     * Constructs a DashNativePlayerHelper instance.
     */
    private DashNativePlayerHelper(final URL originalURL, final List<DRMHeaderInfo> licenseChallenges, final UUID nativeHandle,
                                   final ProxyClass proxy) {
        super(originalURL, licenseChallenges, nativeHandle, proxy, false);
    }

    @Override()
    protected final void onInitialize() throws Exception {
        refreshManifest();
    }

    @Override()
    public final boolean isLiveContent() {
        return this.manifest.live;
    }

    /**
     * Reloads only when there is no manifest or isLoaded returns false; the old track map is
     * handed to the new Manifest, and the result is applied to the segment source if one exists.
     */
    private void refreshManifest() throws Exception {
        if (this.manifest == null || !this.manifest.isLoaded()) {

            Map<String, SegmentIndex> previousTracks = (this.manifest != null) ? this.manifest.tracks : null;

            this.manifest = new Manifest(this.url, previousTracks);
            this.manifest.load();
            if (this.segmentSource != null) {
                this.segmentSource.applyManifest(this.manifest);

            }
        }
    }

    @Override()
    protected final void onBeforeProxyStart() throws Exception {

        // The native handle is passed as the content handle that muxSegment later receives.
        this.segmentSource = new SegmentSource(this.getNativeHandle(), this.url);
        if (this.manifest != null) {
            this.segmentSource.applyManifest(this.manifest);
        }

        // A manifest reloaded here is applied to the new segment source by refreshManifest itself.
        refreshManifest(); // check for manifest updates

        final String masterPlaylist = this.segmentSource.buildMasterPlaylist(this.getCachedVideoQualityLevels());

        // The width of the first audio/mp4 track in map order serves as the expected audio bit
        // rate; -1 remains when there is no audio track.
        int expectedAudioBitRate = -1;
        for (Map.Entry<String, SegmentIndex> trackEntry : this.manifest.tracks.entrySet()) {
            SegmentIndex track = trackEntry.getValue();
            if (track.mimeType.compareTo("audio/mp4") == 0) {
                expectedAudioBitRate = track.width;
                break;
            }
        }

        // The generated master playlist text is parsed against the manifest URL and handed to the
        // base class as the root playlist.
        final HlsPlaylist2 playlist = new HlsPlaylist2(this.url, masterPlaylist);
        playlist.setExpectedBitrate(expectedAudioBitRate);

        this.prepareRootPlaylist(playlist);
    }

    @Override()
    protected final void onShutdown() {
        this.segmentSource = null;
        this.manifest = null;
    }

    /**
     * A quality change only sets a flag; after its next segment the segment source passes -1 to
     * releaseBefore instead of that segment's start time.
     */
    @Override()
    public final void onQualityLevelChanged(final int index) {
        if (this.segmentSource != null) {
            this.segmentSource.switchPending = true;
        }
    }

    @Override()
    protected final List<DRMContent.AudioTrack> loadAudioTracks() throws Exception {
        final List<DRMContent.AudioTrack> tracks = new ArrayList<DRMContent.AudioTrack>();
        for (Map.Entry<String, SegmentIndex> trackEntry : this.manifest.tracks.entrySet()) {
            SegmentIndex track = trackEntry.getValue();
            if (!"audio/mp4".equals(track.mimeType)) {
                continue;
            }
            // Each audio/mp4 track becomes one audio track named by its representation id, with
            // only the default quality level and an empty map.
            tracks.add(new DRMContent.AudioTrack(track.language, track.representationId,
                    Arrays.asList(new DRMContent.AudioQualityLevel[]{DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL}),
                    Collections.emptyMap()));
        }
        return tracks;
    }

    @Override()
    protected final void onAudioTrackSelected(final DRMContent.AudioTrack audioTrack, final DRMContent.AudioQualityLevel qualityLevel) {
        // The name is the representation id set in loadAudioTracks and is used as the key into
        // SegmentSource's track map; an unknown name leaves the selection unchanged.
        this.segmentSource.selectTrack(audioTrack.mName);
    }

    @Override()
    protected final List<DRMContent.VideoQualityLevel> loadVideoQualityLevels() throws Exception {
        final List<DRMContent.VideoQualityLevel> tracks = new ArrayList<DRMContent.VideoQualityLevel>();
        for (Map.Entry<String, SegmentIndex> trackEntry : this.manifest.tracks.entrySet()) {
            // Only tracks whose getVideoQualityLevel returns a non-null level are offered.
            final DRMContent.VideoQualityLevel videoQualityLevel = trackEntry.getValue().getVideoQualityLevel();
            if (videoQualityLevel != null) {
                tracks.add(videoQualityLevel);
            }
        }
        return tracks;
    }

    @Override
    public final String mapPlaylist(final UrlMapper.MappedEntry entry, final PlaylistFilter playlist) throws Exception {
        // for dash manifests

        this.refreshManifest();
        // The variant playlist is written into the filter rather than returned; the path without
        // its leading slash is the track key from the master playlist, so /v1 selects track v1.
        URL sourceUrl = new URL(entry.url);
        this.segmentSource.createVariantPlaylist(sourceUrl.getPath(), playlist);
        return null;
    }

    /**
     * Creates a DashNativePlayerHelper for a given DASH manifest URL.
     *
     * @param contentImpl an operating DRMContent instance
     * @param licenseChallenges the DRM header information of the content
     * @param originalURL URL of DASH manifest
     * @param nativeHandle an initialized DRMAgent native handle
     * @param streamFlags flags passed on to the proxy
     * @param proxied if a proxy should be created for the content
     * @return a newly initialized DashNativePlayerHelper instance
     * @throws Exception if any initialization error occurs
     */
    public static DashNativePlayerHelper create(final DRMContentImpl contentImpl, final List<DRMHeaderInfo> licenseChallenges,
                                                final URL originalURL, final UUID nativeHandle, final int streamFlags, final boolean proxied) throws Exception {

        final ProxyClass proxy;
        // A proxy is built only when proxied is true; otherwise the helper is created with a null
        // proxy.
        if (proxied) {
            proxy = new ProxyClass(contentImpl.getAgent(), originalURL, nativeHandle, streamFlags, 1, contentImpl.isDownloadAndPlay());
        } else {
            proxy = null;
        }

        DashNativePlayerHelper helper = new DashNativePlayerHelper(originalURL, licenseChallenges, nativeHandle, proxy);

        // content is set before initialize runs.
        helper.content = contentImpl;

        helper.initialize();

        return helper;
    }

    @Override
    protected final void initializeProxy() {

        // Every proxy request for this content is routed to the DASH handler, which serves muxed
        // segments.
        this.proxy.setContentHandler(new DashProxyRequestHandler(this));
    }

    @Override
    protected final PlaylistFilter createKeyInfo() {

        return null;
    }

    @Override
    protected final boolean isKeyRequired() {
        return false;
    }

    final class DashProxyRequestHandler extends AbstractRequestHandler {

        private String logTag = "DashProxyRequestHandler";

        public DashProxyRequestHandler(final AbstractNativePlayer playerHelper) {

            super(playerHelper);
        }

        @Override()
        protected final void handleMediaSegment(final UrlMapper.MappedEntry entry, final ContentResponseSource.ContentResponse contentResponse) {

            try {
                // The request path has the form /index/representationId written by
                // createVariantPlaylist; getSegmentForPath blocks while the chunks are downloaded
                // and muxed.
                final TSSegmentInfo segmentInfo = DashNativePlayerHelper.this.segmentSource.getSegmentForPath(new URL(entry.url).getPath());

                contentResponse.dataReference = segmentInfo._dataReference;
                contentResponse.contentLength = segmentInfo._segmentSize;
                contentResponse.hasData = true;
                // Bandwidth is the throughput in bytes per second that SegmentSource measured over
                // download and mux.
                contentResponse.bandwidth = segmentInfo._throughPut;
                // the data now belongs to the proxy response, clear the reference
                segmentInfo._dataReference = 0;
                segmentInfo._segmentSize = 0;
            } catch (Exception e) {
                DRMUtilities.logError(logTag, "[handleMediaSegment] error handling media segment");

                // DRMAgentException is re-thrown directly, any other
                // exception is reported as an unexpected content error

                if (e instanceof DRMAgentException)
                    throw (DRMAgentException) e;
                else
                    throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);


            }
        }
    }
}
