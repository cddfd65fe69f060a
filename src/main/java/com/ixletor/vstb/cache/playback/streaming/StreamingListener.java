/*
 * Receives the outcome of a StreamingPreparation: success with the media asset to play, or failure
 * with a QPError. Both callbacks return the source object given to start, so the caller can match
 * each answer to its request.
 */
package com.ixletor.vstb.cache.playback.streaming;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.tracking.MediaAsset;

/**
 * Receives the outcome of a {@link StreamingPreparation}.
 */
public interface StreamingListener {

    void onStreamingPreparationSucceeded(MediaAsset asset, Object source);

    void onStreamingPreparationFailed(QPError error, Object source);
}
