/*
 * Carries a stop task and the error it met; when run, it passes that error and the task's context
 * to the listener's stop-failed callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class StopManagerErrorNotifier
    implements Runnable
{
    final QPError error;
    final StopDownloadManagerTask task;

    StopManagerErrorNotifier(StopDownloadManagerTask task1, QPError qperror)
    {
        task = task1;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onDownloadManagerStopFailed(error, task.getContext());
    }
}
