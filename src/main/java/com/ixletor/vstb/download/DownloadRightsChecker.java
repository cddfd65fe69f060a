package com.ixletor.vstb.download;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

/**
 * Checks the rights of the queued downloads for the {@link DownloadQueue}.
 */
public interface DownloadRightsChecker {

    /**
     * Refreshes the rights of the queued downloads.
     */
    void refreshRights();

    /**
     * @return true when the item may still be downloaded
     */
    boolean checkRights(QueueItem item, boolean refresh, String reason);

    /**
     * @return the error that interrupts a download whose rights are missing
     */
    QPError getContext();
}
