/*
 * Posted as a Runnable to tell the stop task's listener that the download manager stopped, with
 * the task's context.
 */
package com.ixletor.vstb.download.queue.callbacks;

class StopManagerSuccessNotifier
    implements Runnable
{
    final StopDownloadManagerTask task;

    StopManagerSuccessNotifier(StopDownloadManagerTask task1)
    {
        task = task1;
    }

    @Override
    public void run()
    {
        task.listener.onDownloadManagerStopSucceeded(task.getContext());
    }
}
