/*
 * Wraps a request to start the download manager, holding the caller's listener and context. run
 * drops cancelled tasks, and otherwise either queues the task on its scheduler or hands execute a
 * notifier reporting GENERAL_LIBRARY_NOT_RUNNING. notifySuccess and fail each post a notifier
 * through the inherited callbacks object; unlike the queue tasks, neither records anything with an
 * event reporter.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.QPError;

public class StartDownloadManagerTask extends BaseRequest
{

    final DownloadManager.StartDownloadManagerListener listener;
    /**
     * Single describe text, decoded once in the static initializer.
     */
    private static final String description;

    public StartDownloadManagerTask(DownloadManager.StartDownloadManagerListener startdownloadmanagerlistener, Object obj)
    {
        super(obj);
        listener = startdownloadmanagerlistener;
    }

    @Override
    public void fail(QPError qperror, boolean flag)
    {
        // The flag argument is not read, so no event is reported whatever its value.
        callbacks.post(new StartManagerErrorNotifier(this, qperror));
    }

    @Override
    public String describe()
    {
        return description;
    }

    public void notifySuccess()
    {
        callbacks.post(new StartManagerSuccessNotifier(this));
    }

    @Override
    public void run()
    {
        // A cancelled start request returns before queueing or notifying.
        if(cancelled)
            return;
        if(scheduler != null)
        {
            scheduler.getTaskQueue().enqueue(this);
            // Returns after queueing only when TaskScheduler.controlFlag is 0; otherwise execution
            // falls through to the failure notifier.
            if(TaskScheduler.controlFlag == 0)
                return;
        }
        execute(new StartManagerFailureNotifier(this));
    }

    /**
     * Decodes one character per outer pass with a key picked by index % 5; for example index 6
     * gives 6 % 5 = 1 and an XOR with 41. description is assigned after the loop whatever the
     * length.
     */
    static 
    {
        // XOR-decodes the description string
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if(length == 1 || length > pos)
        {
            while (length > pos)
            {
                int keyPos = pos;
                char[] buffer = chars;
                while(true)
                {
                    char ch = buffer[pos];
                    int key;
                    switch(keyPos % 5)
                    {
                    case 0:
                        key = 87;
                        break;

                    case 1:
                        key = 41;
                        break;

                    case 2:
                        key = 107;
                        break;

                    case 3:
                        key = 59;
                        break;

                    default:
                        key = 63;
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
            }
        }
        description = (new String(chars)).intern();
    }
}
