/*
 * Unless cancelled, hands itself to DownloadManager2.deleteQueueItem; outcomes reach only the
 * event reporter.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Deletes a queue item and its downloaded content.
 */
public class DeleteQueueItemTask extends QueueItemTask
{
    public DeleteQueueItemTask(QueueItem queueitem, Object obj)
    {
        super(queueitem, obj);
    }

    @Override
    public void run()
    {
        if(cancelled)
            return;
        DownloadManager2.getInstance().deleteQueueItem(this);
    }
}
