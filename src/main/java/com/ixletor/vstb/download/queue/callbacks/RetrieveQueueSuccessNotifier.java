/*
 * Posted by RetrieveDownloadQueueTask.deliverQueue with the queue list; run hands that same raw
 * ArrayList and the task's context to the listener's success callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import java.util.ArrayList;

class RetrieveQueueSuccessNotifier
    implements Runnable
{

    final ArrayList downloadQueue;
    final RetrieveDownloadQueueTask task;

    RetrieveQueueSuccessNotifier(RetrieveDownloadQueueTask retrievedownloadqueuetask, ArrayList arraylist)
    {
        task = retrievedownloadqueuetask;
        downloadQueue = arraylist;
    }

    @Override
    public void run()
    {
        task.listener.onRetrieveDownloadQueueSucceeded(downloadQueue, task.getContext());
    }
}
