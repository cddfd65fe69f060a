/*
 * Runnable that always passes the start task's listener the library-not-running error and the
 * task's context, never a passed-in error.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class StartManagerFailureNotifier
    implements Runnable
{
    final StartDownloadManagerTask task;

    StartManagerFailureNotifier(StartDownloadManagerTask task1)
    {
        task = task1;
    }

    @Override
    public void run()
    {
        task.listener.onDownloadManagerStartFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), task.getContext());
    }
}
