/*
 * Queues a content item for download or retries a failed one: run() hands this request to
 * DownloadManager2, which later calls notifyRightsLoaded() or fail(). The constructor decides
 * which of the two listeners is set, and both outcomes post the call to that listener through
 * callbacks before reporting to EventReporter. Cancellation is checked only before the hand-over;
 * after it, the handle DownloadManager2 returns is kept in cancellable.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Adds a content item to the download queue, or retries a failed queue item: the item's rights
 * are requested, and the item is queued once they arrive.
 */
public class TaskScheduler extends BaseRequest
{
    /** A flag the queue tasks read after handing themselves to the task queue. */
    public static int controlFlag;

    final ContentItem contentItem;
    /**
     * Set only by the QueueItem constructor and exposed by isRetry(); the callbacks themselves
     * choose a listener by whether retryListener is non-null.
     */
    final boolean retry;
    final DownloadManager.AddContentItemToQueueListener addListener;
    final DownloadManager.RetryFailedQueueItemListener retryListener;

    public TaskScheduler(ContentItem contentitem, DownloadManager.AddContentItemToQueueListener listener, Object obj)
    {
        super(obj);
        contentItem = contentitem;
        retry = false;
        addListener = listener;
        retryListener = null;
    }

    /**
     * The queue item itself is not stored; only its content item is kept and handed on through
     * getRequest().
     */
    public TaskScheduler(QueueItem queueitem, DownloadManager.RetryFailedQueueItemListener listener, Object obj)
    {
        super(obj);
        contentItem = queueitem.getContentItem();
        retry = true;
        addListener = null;
        retryListener = listener;
    }

    @Override
    public void run()
    {
        // A request cancelled before it runs never reaches DownloadManager2, and no listener is
        // called.
        if(cancelled)
            return;
        cancellable = DownloadManager2.getInstance().requestDownload(this);
    }

    /**
     * @return the content item to download
     */
    public ContentItem getRequest()
    {
        return contentItem;
    }

    public boolean isRetry()
    {
        return retry;
    }

    /**
     * The item's rights arrived and it is queued.
     */
    public void notifyRightsLoaded()
    {
        // The listener call goes through callbacks instead of being made directly on the thread
        // that reports the rights.
        callbacks.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(retryListener != null)
                    retryListener.onRetryQueueItemSucceeded(getContext());
                else
                    addListener.onAddContentItemToQueueSucceeded(getContext());
            }
        });
        EventReporter.getInstance().reportEvent(describe());
    }

    @Override
    public void fail(final QPError qperror, boolean flag)
    {
        callbacks.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(retryListener != null)
                    retryListener.onRetryQueueItemFailed(qperror, getContext());
                else
                    addListener.onAddContentItemToQueueFailed(qperror, getContext());
            }
        });
        // The flag only decides whether the error reaches EventReporter; the listener is told of
        // the failure either way.
        if(flag)
            EventReporter.getInstance().reportError(describe(), qperror);
    }

    @Override
    public String describe()
    {
        // Gives "TaskScheduler " followed by the content item's toString(), used for both the
        // event and the error report.
        return TaskScheduler.class.getSimpleName() + " " + contentItem;
    }
}
