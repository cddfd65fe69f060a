/*
 * Runs on the handler and passes one category's content items to a new RightsRequestHandler,
 * together with the owning callback's pending-request map and handler.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.service.LibraryService;

import java.util.List;

class CategoryDownloadTask implements Runnable
{
   final CategoryItemsCallback owner;
   final CategoryItem categoryItem;
   /**
    * Holds the ContentItem list built by CategoryItemsCallback.
    */
   final List contentItems;

   CategoryDownloadTask(CategoryItemsCallback owner, CategoryItem categoryItem, List contentItems)
   {
      super();
      this.owner = owner;
      this.categoryItem = categoryItem;
      this.contentItems = contentItems;
   }

   public void run()
   {
      // The LibraryService instance is the Context stored in every rights request.
      new RightsRequestHandler(LibraryService.getInstance(), categoryItem).enqueueContents(categoryItem.getId(), contentItems, owner.pendingRequests, owner.handler);
   }
}
