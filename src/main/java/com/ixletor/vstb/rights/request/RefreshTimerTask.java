/*
 * Timer task that, unless the library service is stopped, queues one rights refresh request for
 * every completed download id in the queue database. It acts as the listener for each of those
 * requests, and both outcomes only write a log line naming the content id.
 */
package com.ixletor.vstb.rights.request;

import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.TimerTask;

/**
 * Refreshes the rights of every downloaded content item; refreshed rights are kept, a refusal is
 * logged.
 */
class RefreshTimerTask extends TimerTask implements RightsObjectListener {

    private static final String TAG = RefreshTimerTask.class.getSimpleName();

    @Override
    public void run() {
        // With the service stopped the tick is skipped entirely and nothing is queued.
        if (LibraryService.isStopped()) {
            return;
        }
        String[] ids = QueueDatabase.getInstance().getCompletedIds();
        // Null means there is no list at all; an empty array simply queues nothing.
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            // Each id gets its own request object; delivery 1, the current network and the refresh
            // flag are the same for every id.
            RightsObjectRequestData data = new RightsObjectRequestData();
            data.setContentId(id);
            data.setContext(LibraryService.getInstance());
            data.setDelivery(1);
            data.setNetwork(ConnectivityRegistry.getInstance().getNetwork());
            data.setRefresh(true);
            // One listener instance serves all the queued requests, so the callbacks tell items
            // apart only through request.getContentId().
            RightsObjectQueue.getInstance().enqueue(data, this);
        }
    }

    @Override
    public boolean shouldRecordAsset() {
        // Returns true for every request this task queues.
        return true;
    }

    @Override
    public void onRightsObjectLoaded(RightsObjectRequestData request, MediaAsset mediaAsset) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, "refreshed " + request.getContentId());
    }

    @Override
    public void onRightsObjectFailed(RightsObjectRequestData request, QPError error) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, "refresh refused " + request.getContentId() + " " + error);
    }
}
