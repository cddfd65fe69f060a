/*
 * Downloads the parts that Mp4CacheHelper builds by delegating to the MP4 native bridge instead of
 * plain HTTP. Parts of subtitle tracks are retrieved as fragments; every other part is retrieved
 * as a TS segment named by its target, using the request's first audio track as given and an empty
 * list of DRM header info. HTTP caching is turned on for the calling thread just around the call
 * and turned off in a finally block, so it is reset even when retrieval throws.
 */
package com.obmelia.drmagent.v2.internal.cache.mp4;

import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper.SegmentListener;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragment;

import java.io.IOException;
import java.util.Collections;

public final class Mp4FragmentFetcher implements SegmentListener {

    private final Mp4Request request;
    MP4Manifest manifest;
    private AudioTrack audioTrack;

    public Mp4FragmentFetcher(Mp4Request request) {
        super();
        this.request = request;
        manifest = request.manifest;
        audioTrack = request.audioTracks.get(0);
    }

    @Override
    public final void onSegmentReady(PartTarget partTarget, MediaFragment mediaFragment) throws InterruptedException,
        IOException {
        DRMAgentNativeBridge.enableHTTPCachingForThread();
        try {
            if (partTarget.chunk.track instanceof CachedSubtitleTrack) {
                MP4NativeBridge.retrieveFragment(manifest, partTarget.target, false);
            } else {
                MP4NativeBridge.retrieveTSSegment(manifest, audioTrack, Collections.<DRMHeaderInfo> emptyList(),
                    partTarget.target, false, false);
            }
        } finally {
            DRMAgentNativeBridge.disableHTTPCachingForThread();
        }
    }
}
