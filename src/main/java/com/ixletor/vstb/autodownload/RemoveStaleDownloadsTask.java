package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.cache3.CategoryStore;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.VstbService;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.tracking.DottedPath;

import java.util.Iterator;
import java.util.List;

class RemoveStaleDownloadsTask implements Runnable
{
   final AutoDownloadCategoriesCallback autoDownloadCategoriesCallback;

   RemoveStaleDownloadsTask(AutoDownloadCategoriesCallback autoDownloadCategoriesCallback)
   {
      super();
      this.autoDownloadCategoriesCallback = autoDownloadCategoriesCallback;
   }

   public void run()
   {
      boolean guardFlag = DownloadScheduler.guardFlag;

      // Remove Categories from the queue that are no longer to be kept
      String propIdValue = VstbService.getInstance().getPropertyId();
      DownloadManager2 downloadManager = DownloadManager2.getInstance();
      List<CategoryItem> buildCategories = CategoryStore.getInstance().getCategories();   //The categories to keep from FE.

      //Start by cycling through the pending requests
      Iterator<CategoryRef> iterator = autoDownloadCategoriesCallback.pendingRequests.keySet().iterator();
      while (iterator.hasNext())
      {
         boolean mustRemove = true;
         CategoryRef ref = iterator.next();
         for (int i = 0; i < buildCategories.size(); ++i)
         {
            if (buildCategories.get(i).getId().equals(ref.categoryId))
            {
               mustRemove = false;
            }
            if (guardFlag)
            {
               break;
            }
         }
         //If the current id is no longer listed for auto download, prune it out.
         if (mustRemove)
         {
            //Cancel the pending task.
            autoDownloadCategoriesCallback.pendingRequests.get(ref).cancel();

            //Remove Category from the pending requests
            iterator.remove();
         }
         if (guardFlag)
         {
            break;
         }
      }

      //Now, cycle through the queued items
      List<QueueItem> queueItems = downloadManager.getQueue();   //This is the list of current items downloaded/downloading/pending/etc
      Iterator<QueueItem> queueItemIterator = queueItems.iterator();
      while (queueItemIterator.hasNext())
      {
         QueueItem item = queueItemIterator.next();
         if (item.isFromFavoriteFeed())
         {
            boolean removeRights = true;
            for (int i = 0; i < buildCategories.size(); ++i)
            {
               if (buildCategories.get(i).getId().equals(DottedPath.lastSegmentOf(item.getCategoryContextPath())))
               {
                  removeRights = false;
                  break;
               }
            }
            if (removeRights)
            {
               downloadManager.setItemDetail(item.getContentItem(), propIdValue);
            }
         }
         if (guardFlag)
         {
            break;
         }
      }
   }
}
