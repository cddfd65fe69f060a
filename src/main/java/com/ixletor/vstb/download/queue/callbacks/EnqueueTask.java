/*
 * Unless cancelled, hands itself to DownloadManager2.enqueue; success and failure reach only the
 * event reporter.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Puts a queue item in the download queue.
 */
public class EnqueueTask extends QueueItemTask
{
    public EnqueueTask(QueueItem queueitem, Object obj)
    {
        super(queueitem, obj);
    }

    @Override
    public void run()
    {
        if(cancelled)
            return;
        DownloadManager2.getInstance().enqueue(this);
    }
}
