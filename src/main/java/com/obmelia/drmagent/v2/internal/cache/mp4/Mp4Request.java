/*
 * Extends a base download request, passed to the superclass constructor, with the MP4 manifest
 * that Mp4CacheHelper and Mp4FragmentFetcher read to build and fetch segments.
 */
package com.obmelia.drmagent.v2.internal.cache.mp4;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;

public final class Mp4Request extends DownloadRequest {

    public MP4Manifest manifest;

    /**
     * Builds a new MP4 request.
     */
    public Mp4Request(final DownloadRequest request, final MP4Manifest manifest) {
        super(request);
        this.manifest = manifest;
    }

}
