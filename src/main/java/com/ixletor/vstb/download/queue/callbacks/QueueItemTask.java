/*
 * Base for single-item tasks that have no listener. Success always goes to the event reporter,
 * failure only when flag is true.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * A task on one queue item whose outcome goes to the event reporter only.
 */
public abstract class QueueItemTask extends BaseRequest
{
    final QueueItem queueItem;

    QueueItemTask(QueueItem queueitem, Object obj)
    {
        super(obj);
        queueItem = queueitem;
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
        // getClass gives the concrete subclass, so each task reports under its own name, followed
        // by the item.
        return getClass().getSimpleName() + " " + queueItem;
    }
}
