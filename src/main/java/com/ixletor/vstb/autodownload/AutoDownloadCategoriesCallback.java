/*
 * Handles the response to the category list fetch started by RegistrationTask. It keeps only the
 * categories with auto download enabled and saves them in CategoryStore. When the save succeeds,
 * it posts a RemoveStaleDownloadsTask and then one CategoryDownloadStarter per kept category onto
 * the shared handler. The handler and the pending-request map come from DownloadScheduler through
 * RegistrationTask, and they are passed on to every task posted here.
 */
package com.ixletor.vstb.autodownload;

import android.os.Handler;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.cache3.CategoryStore;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.service.LibraryService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AutoDownloadCategoriesCallback implements ActionHandler
{
   /**
    * CategoryDownloadStarter reads this so that the per-category callbacks post onto the same
    * handler queue.
    */
   Handler handler;
   /**
    * Maps category and content ids to the cancellable download of that item.
    * RemoveStaleDownloadsTask reads it through this callback and cancels entries whose category is
    * no longer kept.
    */
   Map<CategoryRef, Cancellable> pendingRequests;

   /**
    * The marker argument is never read and only selects this constructor; RegistrationTask passes
    * null.
    */
   AutoDownloadCategoriesCallback(Handler handler, Map<CategoryRef, Cancellable> map, AccessMarker marker)
   {
      this(handler, map);
   }

   private AutoDownloadCategoriesCallback(Handler handler, Map<CategoryRef, Cancellable> map)
   {
      this.handler = handler;
      pendingRequests = map;
   }

   @Override
   public void onActionSucceeded(int i, ContentResponse contentResponse, Object id)
   {
      boolean guardFlag = DownloadScheduler.guardFlag;

      // The categories are read out before release, and the response is not touched after that.
      List<CategoryItem> categories = contentResponse.getCategories();
      //Safely release the object
      contentResponse.release();

      // Filtering uses the iterator's remove, so the same list is both saved and used to start
      // downloads. A list that ends up empty is still passed to saveCategories.
      Iterator<CategoryItem> iterator = categories.iterator();
      while (iterator.hasNext())
      {
         CategoryItem item = iterator.next();
         if (!item.isAutoDownloadEnabled())
         {
            iterator.remove();
            if (guardFlag)
            {
               break;
            }
         }
      }

      // Nothing is posted unless the store accepts the list.
      if (CategoryStore.getInstance().saveCategories(categories))
      {
         // Boolean.parseBoolean treats only a case-insensitive "true" as set, so a null or any
         // other parameter value skips pruning.
         boolean redownload = Boolean.parseBoolean(LibraryService.getInstance().getParameter(LibraryInitializationParameters.Key.AUTO_DOWNLOAD_CONTENT_REDOWNLOAD));
         if (redownload)
         {
            CategoryStore.getInstance().pruneItems();
         }
         // This task is posted before the starters, so on the handler's single looper thread stale
         // entries are cancelled before any new category fetch begins.
         handler.post(new RemoveStaleDownloadsTask(this));
         
         Iterator<CategoryItem> iterator1 = categories.iterator();

         while (iterator1.hasNext())
         {
            CategoryItem item = iterator1.next();
            handler.post(new CategoryDownloadStarter(this, item));
            if (guardFlag)
            {
               break;
            }
         }
      }
   }

   @Override
   public void onActionError(int i, QPError qpError, Object id)
   {

   }

   @Override
   public void onActionFailed(int i, ContentResponse contentResponse, Object id)
   {
      // A failed fetch only frees the response and schedules no further work.
      contentResponse.release();
   }
}
