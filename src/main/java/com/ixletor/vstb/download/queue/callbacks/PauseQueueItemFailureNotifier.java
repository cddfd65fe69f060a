package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class PauseQueueItemFailureNotifier
    implements Runnable
{

    final PauseQueueItemTask task;

    PauseQueueItemFailureNotifier(PauseQueueItemTask pausequeueitemtask)
    {
        task = pausequeueitemtask;
    }

    @Override
    public void run()
    {
        task.listener.onPauseQueueItemFailed(QPErrorFactory.getQPErrorFromCode(2006), task.getContext());
    }
}
