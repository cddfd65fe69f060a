/*
 * Runnable that, when run, passes the start task's listener the stored error and the task's
 * context.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class StartManagerErrorNotifier
    implements Runnable
{
    final QPError error;
    final StartDownloadManagerTask task;

    StartManagerErrorNotifier(StartDownloadManagerTask task1, QPError qperror)
    {
        task = task1;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onDownloadManagerStartFailed(error, task.getContext());
    }
}
