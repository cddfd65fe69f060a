package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.exposed.model.QueueItem;

public interface HttpDownloadTaskListener
{
    /**
     * This method will be called when a file download has started.
     * 
     * @param queueItem The queueItem that started downloading.
     */
    public void onDownloadBegin(QueueItem queueItem);

    /**
     * This method will be called when a file download has updated its progress.
     * 
     * @param queueItem The queueItem that is being downloaded.
     * @param downloadRate approximate rate at which a file downloads (in bytes per second)
     * @param bytesRemaining the number of bytes left to download in this file
     * @param bytesTotal the total number of bytes for this file
     */
    public void updateProgress(QueueItem queueItem, long downloadRate, long bytesRemaining, long bytesTotal);

    /**
     * This method will be called when a file is completed downloading.
     * 
     * @param queueItem The queueItem is finished downloading
     * @param totalDownloadTime The total time in milliseconds it took to download
     */
    public void onDownloadComplete(QueueItem queueItem, long totalDownloadTime);

    /**
     * This method will be called when a file download has failed
     * 
     * @param queueItem The queueItem that failed downloading
     * @param exception The exception that is thrown.
     * @param httpResponseCode The Http response code that is thrown at the time of download failure.
     */
    public void onDownloadFailed(QueueItem queueItem, Throwable exception, int httpResponseCode);

    /**
     * This method will be called when the SD card is full.
     * 
     * @param queueItem The queueItem that was downloading
     */
    public void onSDCardFull(QueueItem queueItem);

    /**
     * Unable to link the downloaded file to original queue item
     * 
     * @param queueItem The queueItem that was downloading
     */
    public void onLocalFileError(QueueItem queueItem);

    /**
     * This method will be called when a connection fails while downloading.
     */
    public void onConnectionLoss();
}
