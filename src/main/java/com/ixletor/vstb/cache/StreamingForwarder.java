/*
 * Passes the outcome of a streaming preparation to its EncodingRequest. Success completes the
 * request with an encoding of the prepared asset, and failure fails it with the given error.
 * Unlike the rights path, this class does not store the asset in AuthManager.
 */
package com.ixletor.vstb.cache;

import com.ixletor.vstb.cache.playback.streaming.StreamingListener;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.core.tasks.content.EncodingRequest;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.QPError;

class StreamingForwarder implements StreamingListener 
{
    private EncodingRequest request;

    public StreamingForwarder(EncodingRequest request)
    {
        this.request = request;
    }

    @Override
    public void onStreamingPreparationSucceeded(MediaAsset asset, Object source)
    {
        ContentEncoding encoding = new ContentEncoding(asset);
        request.complete(encoding);
    }

    @Override
    public void onStreamingPreparationFailed(QPError error, Object source)
    {
        request.fail(error, true);
    }
}
