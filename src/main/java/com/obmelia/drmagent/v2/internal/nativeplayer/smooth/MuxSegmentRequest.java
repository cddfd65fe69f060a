/*
 * Holds the arguments for one mux call of a segment in plain fields, so all of them can be
 * replaced with a single call before each segment.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;

/**
 * The parameters of one native mux call: the decrypted video and audio chunks of a segment, their
 * codec private data and start times. One instance is reused for every segment, and the native
 * muxer reads its fields.
 */
final class MuxSegmentRequest {
    boolean audioOnly;
    long videoStartTimestamp;
    long audioStartTimestamp;
    int index;
    DataChunk[] videoChunks;
    byte[] videoPrivateData;
    DataChunk[] audioChunks;
    byte[] audioPrivateData;

    /**
     * Overwrites every field together, so nothing from the previous segment is left behind; the
     * arrays are stored as given, and their owner must not change them while a mux is in progress.
     */
    void setMuxSegmentRequest(boolean audioOnly, long videoStartTimestamp, long audioStartTimestamp, int index,
                              DataChunk[] videoChunks, byte[] videoPrivateData, DataChunk[] audioChunks, byte[] audioPrivateData) {
        this.audioOnly = audioOnly;
        this.videoStartTimestamp = videoStartTimestamp;
        this.audioStartTimestamp = audioStartTimestamp;
        this.index = index;
        this.videoChunks = videoChunks;
        this.videoPrivateData = videoPrivateData;
        this.audioChunks = audioChunks;
        this.audioPrivateData = audioPrivateData;
    }
}
