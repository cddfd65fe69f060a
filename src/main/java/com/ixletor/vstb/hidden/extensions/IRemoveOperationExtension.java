package com.ixletor.vstb.hidden.extensions;

import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QueueItem;

public interface IRemoveOperationExtension
{
    /** Attempts to remove the given catalogue item.
     * 
     * @return Can be false, if failed, otherwise true.
     */
    public boolean removeCatalogueItem(ContentItem item);

    /** Attempts to remove the given queue item.
     * 
     * @return Can be false, if failed, otherwise true.
     */
    public boolean removeQueueItem(QueueItem item);
}
