/*
 * Runs download queue tasks on one named RequestWorker, started in the constructor and ended by
 * shutdown. enqueue only wraps the task in a Runnable and returns at once. The task's class is
 * examined later, when the worker runs it, and picks the DownloadManager2 method the task goes to.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.download.queue.callbacks.PauseAllQueueItemsTask;
import com.ixletor.vstb.download.queue.callbacks.PauseQueueItemTask;
import com.ixletor.vstb.download.queue.callbacks.ResumeAllQueueItemsTask;
import com.ixletor.vstb.download.queue.callbacks.ResumeQueueItemTask;
import com.ixletor.vstb.download.queue.callbacks.RetrieveDownloadQueueTask;
import com.ixletor.vstb.download.queue.callbacks.StartDownloadManagerTask;
import com.ixletor.vstb.download.queue.callbacks.StopDownloadManagerTask;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.impl.location.RequestWorker;

/**
 * Runs the download queue's tasks one after another on its own thread, each by the
 * {@link DownloadManager2} method that takes it.
 */
public class DownloadTaskQueue {

    private final RequestWorker worker;

    public DownloadTaskQueue(String name) {
        worker = new RequestWorker(name);
        worker.start();
    }

    public void enqueue(final BaseRequest task) {
        worker.enqueue(new Runnable() {
            @Override
            public void run() {
                // The manager is looked up when the task runs, not when it is enqueued.
                dispatch(task);
            }
        });
    }

    /**
     * Each task class maps to one manager method. The instanceof checks run in order and the first
     * match wins. A task of any other class is dropped with no callback and no error.
     */
    private static void dispatch(BaseRequest task) {
        DownloadManager2 manager = DownloadManager2.getInstance();
        if (task instanceof StartDownloadManagerTask) {
            manager.pauseQueue((StartDownloadManagerTask) task);
        } else if (task instanceof StopDownloadManagerTask) {
            manager.resumeQueue((StopDownloadManagerTask) task);
        } else if (task instanceof RetrieveDownloadQueueTask) {
            manager.provideQueue((RetrieveDownloadQueueTask) task);
        } else if (task instanceof ResumeQueueItemTask) {
            manager.removeDownload((ResumeQueueItemTask) task);
        } else if (task instanceof ResumeAllQueueItemsTask) {
            manager.retryAll((ResumeAllQueueItemsTask) task);
        } else if (task instanceof PauseQueueItemTask) {
            manager.cancelDownload((PauseQueueItemTask) task);
        } else if (task instanceof PauseAllQueueItemsTask) {
            manager.clearQueue((PauseAllQueueItemsTask) task);
        }
    }

    public void shutdown() {
        worker.shutdown();
    }
}
