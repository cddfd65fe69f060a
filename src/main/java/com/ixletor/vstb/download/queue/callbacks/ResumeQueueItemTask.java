/*
 * Represents a request to resume one QueueItem, holding that item, the caller's listener and a
 * context object. run drops cancelled tasks, and otherwise either queues the task on its scheduler
 * or hands execute a notifier reporting GENERAL_LIBRARY_NOT_RUNNING. Results arrive through
 * notifySuccess or fail, each posting a notifier via the inherited callbacks object and recording
 * an event with the EventReporter singleton. Labels for those events and the describe prefix come
 * from a three-entry table decoded once at class load.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

public class ResumeQueueItemTask extends BaseRequest
{

    final DownloadManager.ResumeQueueItemListener listener;
    /**
     * Held for getQueueItem and appended to the describe text; the constructor stores whatever it
     * is given without checking it.
     */
    final QueueItem queueItem;
    /**
     * Index 0 prefixes describe, 1 labels success events, 2 labels error reports.
     */
    private static final String strings[];

    public ResumeQueueItemTask(QueueItem queueitem, DownloadManager.ResumeQueueItemListener resumequeueitemlistener, Object obj)
    {
        super(obj);
        queueItem = queueitem;
        listener = resumequeueitemlistener;
    }

    @Override
    public void fail(QPError qperror, boolean flag)
    {
        callbacks.post(new ResumeQueueItemErrorNotifier(this, qperror));
        // flag gates only the EventReporter call; the listener is notified either way.
        if(flag)
            EventReporter.getInstance().reportError(strings[2], qperror);
    }

    @Override
    public String describe()
    {
        // For example, prefix P and an item whose toString is X give PX; append(Object) goes
        // through String.valueOf, so a null item yields the text null.
        return (new StringBuilder(strings[0])).append(queueItem).toString();
    }

    public QueueItem getQueueItem()
    {
        return queueItem;
    }

    public void notifySuccess()
    {
        callbacks.post(new ResumeQueueItemSuccessNotifier(this));
        EventReporter.getInstance().reportEvent(strings[1]);
    }

    @Override
    public void run()
    {
        // Cancelled tasks return before queueing or notifying.
        if(cancelled)
            return;
        if(scheduler != null)
        {
            // Stops here only when TaskScheduler.controlFlag is 0; with any other value, or no
            // scheduler, the failure notifier is executed.
            scheduler.getTaskQueue().enqueue(this);
            if(TaskScheduler.controlFlag == 0)
                return;
        }
        execute(new ResumeQueueItemFailureNotifier(this));
    }

    /**
     * Class-load decoding: each pass XORs one character with a key picked by index % 5, interns
     * the finished string, and stores it at index 0, 1, then 2 as state moves from -1 to 0 to 1.
     */
    static 
    {
        // XOR-decodes the string table
        String[] target = new String[3];
        String encoded = "";
        int state = -1;
        String[] table = target;
        int index = 0;
        outer:
        while(true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skip;
            // A zero-length input starts in the bounds check, so no character is read; one
            // character is decoded immediately; longer inputs alternate between check and decode.
            if (length == 1)
            {
                pos = 0;
                skip = 0;
            }
            else
            {
                pos = 0;
                skip = 1;
            }
            while(true)
            {
                if(skip == 0)
                {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while(true)
                    {
                        char ch = buffer[pos];
                        int key;
                        // Positions 3 and 4 share the value 30, so the cycle still has period
                        // five: index 8 gives 8 % 5 = 3 and index 9 gives 4, and both are XORed
                        // with 30.
                        switch(keyPos % 5)
                        {
                        case 0:
                            key = 79;
                            break;

                        case 1:
                            key = 104;
                            break;

                        case 2:
                            key = 4;
                            break;

                        case 3:
                            key = 30;
                            break;

                        default:
                            key = 30;
                            break;
                        }
                        buffer[pos] = (char)(key ^ ch);
                        pos = keyPos + 1;
                        if(length != 0)
                            break;
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    skip = 1;
                    continue;
                }
                if(length <= pos)
                {
                    // Interning makes each entry the canonical instance of its text.
                    String value = (new String(chars)).intern();
                    switch(state)
                    {
                    case 0:
                        target[index] = value;
                        index = 2;
                        target = table;
                        encoded = "";
                        state = 1;
                        continue outer;

                    case 1:
                        target[index] = value;
                        // strings is assigned once, after the last slot is written, which
                        // satisfies its final declaration.
                        strings = table;
                        break outer;

                    default:
                        target[index] = value;
                        encoded = "";
                        index = 1;
                        target = table;
                        state = 0;
                        continue outer;
                    }
                }
                skip = 0;
            }
        }
    }
}
