/*
 * With a scheduler, run queues the task on the scheduler's task queue. Without one, run executes
 * directly with a failure notifier. Outcomes reach the listener through notifiers posted on
 * callbacks, and reach the event reporter.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * Pauses the whole download queue.
 */
public class PauseAllQueueItemsTask extends BaseRequest
{
    final DownloadManager.PauseAllQueueItemsListener listener;

    public PauseAllQueueItemsTask(DownloadManager.PauseAllQueueItemsListener pauseallqueueitemslistener, Object obj)
    {
        super(obj);
        listener = pauseallqueueitemslistener;
    }

    @Override
    public void fail(QPError qperror, boolean flag)
    {
        callbacks.post(new PauseAllErrorNotifier(this, qperror));
        // The listener always hears of a failure; the event reporter hears only when flag is true.
        if(flag)
            EventReporter.getInstance().reportError(describe(), qperror);
    }

    @Override
    public String describe()
    {
        return PauseAllQueueItemsTask.class.getSimpleName();
    }

    public void notifySuccess()
    {
        callbacks.post(new PauseAllSuccessNotifier(this));
        // Unlike failures, every success is reported to the event reporter.
        EventReporter.getInstance().reportEvent(describe());
    }

    @Override
    public void run()
    {
        if(cancelled)
            return;
        if(scheduler != null)
        {
            scheduler.getTaskQueue().enqueue(this);
            return;
        }
        execute(new PauseAllFailureNotifier(this));
    }
}
