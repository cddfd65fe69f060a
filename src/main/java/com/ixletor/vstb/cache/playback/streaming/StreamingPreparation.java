/*
 * start builds a RightsObjectRequestData for the item and queues it on the RightsObjectQueue
 * singleton, with this object as the listener. The queue's answer comes back through
 * onRightsObjectLoaded or onRightsObjectFailed, which forward it to the StreamingListener. The
 * source passed to start travels as the request id, so each answer names the start call it belongs
 * to.
 */
package com.ixletor.vstb.cache.playback.streaming;

import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.rights.request.RightsObjectQueue;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;

/**
 * Prepares a content item for streaming: its streaming rights are requested over the given
 * connection type, and the listener gets the media asset to play.
 */
public class StreamingPreparation implements RightsObjectListener {

    private final ContentItem item;
    private final String connectionType;
    private final StreamingListener listener;

    public StreamingPreparation(ContentItem item, String connectionType, StreamingListener listener) {
        this.item = item;
        this.connectionType = connectionType;
        this.listener = listener;
    }

    public void start(Object source) {
        RightsObjectRequestData data = new RightsObjectRequestData();
        data.setRequestId(source);
        data.setContentId(item.getId());
        data.setContentType(item.getType());
        // Only the item's first context path is sent as the category context.
        data.setCategoryContextPath(item.getFirstContextPath());
        data.setContext(LibraryService.getInstance());
        // Delivery is fixed at 2 for every request made here; the network is the connectionType
        // given to the constructor.
        data.setDelivery(2);
        data.setNetwork(connectionType);
        RightsObjectQueue.getInstance().enqueue(data, this);
    }

    @Override
    public boolean shouldRecordAsset() {
        // Tells the rights queue, through RightsObjectListener, not to record assets for these
        // requests.
        return false;
    }

    @Override
    public void onRightsObjectLoaded(RightsObjectRequestData request, MediaAsset mediaAsset) {
        listener.onStreamingPreparationSucceeded(mediaAsset, request.getRequestId());
    }

    @Override
    public void onRightsObjectFailed(RightsObjectRequestData request, QPError error) {
        listener.onStreamingPreparationFailed(error, request.getRequestId());
    }
}
