/*
 * Runs as a BaseRequest. run asks DownloadManager2 to cancel the download by the item's content
 * id. The outcome goes to the listener by posting a Runnable to callbacks, so the listener runs
 * wherever callbacks executes posted work, not inside run. Success and failure each reach the
 * listener once.
 */
package com.ixletor.vstb.core.request.download;

import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

/**
 * Takes a queue item out of the download queue.
 */
public class CancelQueueItemTask extends BaseRequest {

    final QueueItem queueItem;
    final DownloadManager.CancelQueueItemListener listener;

    public CancelQueueItemTask(QueueItem queueItem, DownloadManager.CancelQueueItemListener listener, Object context) {
        super(context);
        this.queueItem = queueItem;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A request cancelled before it runs reports nothing at all to the listener.
        if (cancelled) {
            return;
        }
        // A null item and a false result from the manager both end in the same invalid-queue-item
        // error; the null check comes first, so the manager is never called with no item.
        if (queueItem == null || !DownloadManager2.getInstance().cancelQueueItem(queueItem.getContentId())) {
            fail(QPErrorFactory.getQPErrorFromCode(QPError.DM_INVALID_QUEUE_ITEM), true);
            return;
        }
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelQueueItemSucceeded(context);
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelQueueItemFailed(error, context);
            }
        });
    }

    @Override
    public String describe() {
        // For example, this gives "CancelQueueItemTask " followed by the queue item's own text.
        return CancelQueueItemTask.class.getSimpleName() + " " + queueItem;
    }
}
