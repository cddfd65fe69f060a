/*
 * Starts a queue item download that reports to a listener, or cancels one, optionally deleting its
 * file.
 */
package com.ixletor.vstb.hidden.extensions;

import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.HttpDownloadTaskListener;

public interface IDownloadOperationExtension
{
    void downloadQueueItem(QueueItem queueItem, HttpDownloadTaskListener queueItemListener);

    void cancel(boolean deleteFile);
}
