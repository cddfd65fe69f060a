/*
 * Runs as a BaseRequest. run asks DownloadManager2 to move the item, found by its content id, to
 * newPosition. The result goes to the listener by posting a Runnable to callbacks, so the listener
 * is called from that posted work and not inside run. Only an uncancelled request reaches the
 * manager, and each run reports exactly one outcome.
 */
package com.ixletor.vstb.core.request.download;

import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

/**
 * Moves a queue item to a new position of the download queue.
 */
public class MoveQueueItemTask extends BaseRequest {

    final QueueItem queueItem;
    final int newPosition;
    final DownloadManager.MoveQueueItemListener listener;

    public MoveQueueItemTask(QueueItem queueItem, int newPosition, DownloadManager.MoveQueueItemListener listener,
            Object context) {
        super(context);
        this.queueItem = queueItem;
        this.newPosition = newPosition;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A request cancelled before it runs neither moves the item nor calls the listener.
        if (cancelled) {
            return;
        }
        // Any false result from the manager becomes the invalid-queue-item error; no more specific
        // reason is passed on.
        if (!DownloadManager2.getInstance().moveQueueItem(queueItem.getContentId(), newPosition)) {
            fail(QPErrorFactory.getQPErrorFromCode(QPError.DM_INVALID_QUEUE_ITEM), true);
            return;
        }
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onMoveQueueItemSucceeded(context);
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onMoveQueueItemFailed(error, context);
            }
        });
    }

    @Override
    public String describe() {
        // For example, moving an item to position 3 describes as "MoveQueueItemTask", the item's
        // text, then "to 3".
        return MoveQueueItemTask.class.getSimpleName() + " " + queueItem + " to " + newPosition;
    }
}
