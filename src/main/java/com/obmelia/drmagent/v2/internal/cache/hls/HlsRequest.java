/*
 * Extends a base download request, passed to the superclass constructor, with the HLS playlist
 * that HlsCacheHelper uses for both the cache key and the segment list.
 */
package com.obmelia.drmagent.v2.internal.cache.hls;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;

public final class HlsRequest extends DownloadRequest {

    HlsPlaylist2 variant;

    /**
     * Builds a new HLS request.
     */
    public HlsRequest(final DownloadRequest request, final HlsPlaylist2 variant) {
        super(request);
        this.variant = variant;
    }

}
