package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.impl.location.CancellableTask;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.AddFavoriteRequest;
import com.ixletor.vstb.favorites.request.RemoveFavoriteRequest;
import com.ixletor.vstb.favorites.request.RetrieveFavoritesRequest;
import com.ixletor.vstb.favorites.request.RetrieveWhatsNewRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

public class AutoDownloadManager
{
   private static AutoDownloadManager instance;

   private static final String[] messages = new String[] {
      decode(""),
      decode(""),
      decode(""),
      decode("")};

   private static final String TAG = AutoDownloadManager.class.getSimpleName();

   private AddFavoriteResponseHandler catalogListener;
   private RemoveFavoriteResponseHandler itemListener;
   private RetrieveFavoritesResponseHandler categoryListener;
   private RetrieveWhatsNewResponseHandler contentListener;

   /**
    * Returns a reference to the singleton instance of this class.
    *
    * @return The singleton instance of this class.
    */
   public synchronized static AutoDownloadManager getInstance()
   {
      if (instance == null)
      {
         instance = new AutoDownloadManager();
      }

      return instance;
   }

   private AutoDownloadManager()
   {
      catalogListener = new AddFavoriteResponseHandler(this);
      itemListener = new RemoveFavoriteResponseHandler(this);
      categoryListener = new RetrieveFavoritesResponseHandler(this);
      contentListener = new RetrieveWhatsNewResponseHandler(this);
   }

   /**
    * Starts the periodic auto-download of the favourites feed.
    */
   public void schedule()
   {
      DownloadScheduler.getInstance().schedule();
   }

   /**
    * Stops the periodic auto-download.
    */
   public void cancel()
   {
      DownloadScheduler.getInstance().cancel();
   }

   private boolean isRequestable(CatalogItem catalogItem)
   {
      boolean requestable = false;
      if (catalogItem != null)
      {
         boolean checkContent = true;
         if (catalogItem instanceof CategoryItem)
         {
            String contextPath = catalogItem.getFirstContextPath();
            if (contextPath == null || contextPath.length() == 0)
            {
               return requestable;
            }
            checkContent = DownloadScheduler.guardFlag;
         }
         if (checkContent && (!(catalogItem instanceof ContentItem) || !ContentItem.hasId(catalogItem)))
         {
            return requestable;
         }
         requestable = true;
      }
      return requestable;
   }

   /**
    * Performs an asynchronous request as defined by the request information.
    *
    * @param request The request information that details what operation to perform.
    *
    * @return A handle that cancels this asynchronous call.
    */
   public Cancellable requestCatalog(final AddFavoriteRequest request)
   {
      Cancellable cancellable = null;

      if (!isRequestable(request.getCatalogItem()))
      {
         request.fail(QPErrorFactory.getQPErrorFromCode(QPError.FM_INVALID_CATALOG_ITEM), true);
         cancellable = new CancellableTask();
      }
      else
      {
         cancellable = RequestManager.getInstance().fetch(request.getCatalogItem(), request.getForceRefresh(), request.getCached(), request, catalogListener, TAG + messages[3]);
      }

      return cancellable;
   }

   /**
    * Performs an asynchronous request as defined by the request information.
    *
    * @param request The request information that details what operation to perform.
    *
    * @return A handle that cancels this asynchronous call.
    */
   public Cancellable requestItem(final RemoveFavoriteRequest request)
   {
      Cancellable cancellable = null;

      if (!isRequestable(request.getCatalogItem()))
      {
         request.fail(QPErrorFactory.getQPErrorFromCode(QPError.FM_INVALID_CATALOG_ITEM), true);
         cancellable = new CancellableTask();
      }
      else
      {
         cancellable = RequestManager.getInstance().fetch(request.getCatalogItem(), request, itemListener, TAG + messages[0]);
      }

      return cancellable;
   }

   /**
    * Performs an asynchronous request as defined by the request information.
    *
    * @param request The request information that details what operation to perform.
    *
    * @return A handle that cancels this asynchronous call.
    */
   public Cancellable requestCategory(final RetrieveFavoritesRequest request)
   {
      return RequestManager.getInstance().fetchRaw(request, categoryListener, TAG + messages[2]);
   }

   /**
    * Performs an asynchronous request as defined by the request information.
    *
    * @param request The request information that details what operation to perform.
    *
    * @return A handle that cancels this asynchronous call.
    */
   public Cancellable requestContent(final RetrieveWhatsNewRequest request)
   {
      return RequestManager.getInstance().fetch(request.getCalendar(), request, contentListener, TAG + messages[1]);
   }

   // Strings are stored XOR-masked with a five-value key
   private static String decode(String masked)
   {
      char[] chars = masked.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 34;
               break;
            case 1:
               key = 122;
               break;
            case 2:
               key = 102;
               break;
            case 3:
               key = 40;
               break;
            default:
               key = 31;
               break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }

}
