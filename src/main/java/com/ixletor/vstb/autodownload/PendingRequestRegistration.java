/*
 * Records a queued item's cancellable download in the shared pending-request map, keyed by the
 * category and content ids, so RemoveStaleDownloadsTask can cancel it later. RightsRequestHandler
 * posts it to the handler, so the write happens on that thread.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentItem;

class PendingRequestRegistration implements Runnable
{
   final RightsRequestHandler rightsRequestHandler;
   final ContentItem contentItem;
   final Cancellable rightsRequestTask;

   PendingRequestRegistration(RightsRequestHandler rightsRequestHandler, ContentItem contentItem, Cancellable rightsRequestTask)
   {
      super();
      this.rightsRequestHandler = rightsRequestHandler;
      this.contentItem = contentItem;
      this.rightsRequestTask = rightsRequestTask;
   }

   public void run()
   {
      CategoryRef count = new CategoryRef();
      count.categoryId = rightsRequestHandler.category.getId();
      count.contentId = contentItem.getId();
      // If CategoryRef treats the ids as equal keys, put replaces an earlier entry without
      // cancelling its task.
      rightsRequestHandler.pendingRequests.put(count, rightsRequestTask);
   }
}
