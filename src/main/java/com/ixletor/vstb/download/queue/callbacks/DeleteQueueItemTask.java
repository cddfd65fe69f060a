package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Deletes a queue item and its downloaded content.
 */
public class DeleteQueueItemTask extends BaseRequest
{
    final QueueItem queueItem;

    public DeleteQueueItemTask(QueueItem queueitem, Object obj)
    {
        super(obj);
        queueItem = queueitem;
    }

    @Override
    public void run()
    {
        if(cancelled)
            return;
        DownloadManager2.getInstance().deleteQueueItem(this);
    }

    public QueueItem getQueueItem()
    {
        return queueItem;
    }

    public void notifySuccess()
    {
        EventReporter.getInstance().reportEvent(describe());
    }

    @Override
    public void fail(QPError qperror, boolean flag)
    {
        if(flag)
            EventReporter.getInstance().reportError(describe(), qperror);
    }

    @Override
    public String describe()
    {
        return DeleteQueueItemTask.class.getSimpleName() + " " + queueItem;
    }
}
