/*
 * Handles the response to one category's item fetch. It keeps only the ContentItem entries among
 * the returned catalog items and posts a CategoryDownloadTask with them onto the shared handler,
 * where rights are requested. It holds the scheduler's handler and pending-request map only to
 * pass them down the chain.
 */
package com.ixletor.vstb.autodownload;

import android.os.Handler;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CategoryItemsCallback implements ActionHandler
{
   Handler handler;
   Map<CategoryRef, Cancellable> pendingRequests;

   /**
    * The marker is never read and only selects this constructor; CategoryDownloadStarter passes
    * null.
    */
   CategoryItemsCallback(Handler handler, Map<CategoryRef, Cancellable> pendingRequests, AccessMarker marker)
   {
      this(handler, pendingRequests);
   }

   private CategoryItemsCallback(Handler handler, Map<CategoryRef, Cancellable> pendingRequests)
   {
      super();
      this.handler = handler;
      this.pendingRequests = pendingRequests;
   }

   @Override
   public void onActionSucceeded(int i, ContentResponse contentResponse, Object id)
   {
      boolean guardFlag = DownloadScheduler.guardFlag;

      // The items are copied out before the response is released.
      List<CatalogItem> categoryItems = contentResponse.getCatalogItems(true);
      contentResponse.release();

      // The id is the CategoryItem that CategoryDownloadStarter passed as the request id; any
      // other id type would throw ClassCastException here.
      CategoryItem categoryItem = (CategoryItem)id;
      List<ContentItem> contentItems = new ArrayList<ContentItem>();
      // Entries that are not ContentItem are dropped. An empty result still posts a task.
      for (CatalogItem item : categoryItems)
      {
         if (item instanceof ContentItem)
         {
            contentItems.add((ContentItem) item);
         }
         if (guardFlag)
         {
            break;
         }
      }

      // The work is posted rather than run inline, so rights requests start on the handler's
      // thread in queue order.
      CategoryDownloadTask categoryDownloadTask = new CategoryDownloadTask(this, categoryItem, contentItems);
      handler.post(categoryDownloadTask);
      if (BaseRequest.loggingEnabled)
      {
         DownloadScheduler.guardFlag = !guardFlag;
      }
   }

   @Override
   public void onActionError(int i, QPError qpError, Object o)
   {

   }

   @Override
   public void onActionFailed(int i, ContentResponse contentResponse, Object o)
   {
      // A failed fetch only frees the response.
      contentResponse.release();
   }
}
