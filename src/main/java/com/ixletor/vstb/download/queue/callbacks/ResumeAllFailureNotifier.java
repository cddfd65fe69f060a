package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class ResumeAllFailureNotifier
    implements Runnable
{

    final ResumeAllQueueItemsTask task;

    ResumeAllFailureNotifier(ResumeAllQueueItemsTask resumeallqueueitemstask)
    {
        task = resumeallqueueitemstask;
    }

    @Override
    public void run()
    {
        task.listener.onResumeAllQueueItemsFailed(QPErrorFactory.getQPErrorFromCode(2006), task.getContext());
    }
}
