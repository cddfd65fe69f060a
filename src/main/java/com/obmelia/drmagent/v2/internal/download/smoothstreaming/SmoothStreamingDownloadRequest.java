/*
 * Wraps a copied download request with the Smooth Streaming manifest, whose URL keys the cache and
 * whose chunks the planner groups into segments.
 */
package com.obmelia.drmagent.v2.internal.download.smoothstreaming;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;

public final class SmoothStreamingDownloadRequest extends DownloadRequest {

	SmoothStreamingManifest2 manifest;
	/**
	 * Consecutive video chunks per cached segment; with 3, the segment starting at chunk index 6
	 * gets index 2.
	 */
	public int chunksPerSegment = 3;
	
	public SmoothStreamingDownloadRequest(DownloadRequest src, SmoothStreamingManifest2 manifest) {
		super(src);
		this.manifest = manifest;
	}

	
}
