/*
 * Tracks one TS segment whose bytes live in native memory, referenced by _dataReference, together
 * with its size, throughput, bitrate, QoS fragment and subtitles. A nonzero reference means the
 * native block is still held; free() releases it and zeroes the reference, and finalize frees it
 * as a fallback.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.List;

/**
 * Holds a TS segment's data reference, held in the DRM Agent native layer, and related info.
 */

public class TSSegmentInfo {

    public int _segmentSize;
    public long _dataReference;
    public int _throughPut;
    public int _videoBitRate;
    public QOSInfo.MediaFragment _mediaFragment;
    public List<Subtitle> _subtitles;
    
    @Override
    protected void finalize() throws Throwable {
    	if (_dataReference != 0) {
    		DRMUtilities.logError("TSSegmentInfo", "Being finalized but still have a fresh data reference of size " + _segmentSize + " bytes");
    		free();
    	}
    	super.finalize();
    }
    
    /**
     * Zeroing the reference here stops finalize from freeing the same block again.
     */
    public synchronized void free() {
    	DRMAgentNativeBridge.free(_dataReference);
    	_dataReference = 0;
    }
}
