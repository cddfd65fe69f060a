/*
 * Same routing as the pause-all task, for one queue item. run defers to the scheduler's task queue
 * when there is one, otherwise executes with a failure notifier. Results reach the listener
 * through notifiers posted on callbacks.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Pauses the download of a queue item.
 */
public class PauseQueueItemTask extends BaseRequest
{
    final DownloadManager.PauseQueueItemListener listener;
    final QueueItem queueItem;

    public PauseQueueItemTask(QueueItem queueitem, DownloadManager.PauseQueueItemListener pausequeueitemlistener, Object obj)
    {
        super(obj);
        queueItem = queueitem;
        listener = pausequeueitemlistener;
    }

    @Override
    public void fail(QPError qperror, boolean flag)
    {
        callbacks.post(new PauseQueueItemErrorNotifier(this, qperror));
        if(flag)
            EventReporter.getInstance().reportError(describe(), qperror);
    }

    @Override
    public String describe()
    {
        // The item is part of the description, so reported events and errors name it.
        return PauseQueueItemTask.class.getSimpleName() + " " + queueItem;
    }

    public QueueItem getQueueItem()
    {
        return queueItem;
    }

    public void notifySuccess()
    {
        callbacks.post(new PauseQueueItemSuccessNotifier(this));
        EventReporter.getInstance().reportEvent(describe());
    }

    @Override
    public void run()
    {
        if(cancelled)
            return;
        if(scheduler != null)
        {
            // On this path execute is never called; only a task with no scheduler gets the failure
            // notifier.
            scheduler.getTaskQueue().enqueue(this);
            return;
        }
        execute(new PauseQueueItemFailureNotifier(this));
    }
}
