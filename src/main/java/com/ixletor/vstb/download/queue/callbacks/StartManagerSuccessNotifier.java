/*
 * Posted as a Runnable to tell the start task's listener that the download manager started,
 * passing the task's context along.
 */
package com.ixletor.vstb.download.queue.callbacks;

class StartManagerSuccessNotifier
    implements Runnable
{
    final StartDownloadManagerTask task;

    StartManagerSuccessNotifier(StartDownloadManagerTask task1)
    {
        task = task1;
    }

    @Override
    public void run()
    {
        task.listener.onDownloadManagerStartSucceeded(task.getContext());
    }
}
