/*
 * Turns a category's content items into queued downloads. enqueueContents requests rights for each
 * item that is not already stored, queued or complete, and it records every item in CategoryStore.
 * Each rights request gathers DRM params, asynchronously through RequestManager's param retriever
 * when one is set. onParamRetrievalSucceeded then rebuilds the ContentItem and asks
 * DownloadManager2 to download it. The returned cancellable is registered in the shared
 * pending-request map by a task posted to the handler. The methods that use the fields are
 * synchronized because the asynchronous retriever calls back into the same instance.
 */
package com.ixletor.vstb.autodownload;

import android.content.Context;
import android.os.Handler;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.cache3.CategoryStore;
import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.CustomDrmParamListener;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests rights and queues downloads for the content items of an auto download category.
 */
public class RightsRequestHandler implements CustomDrmParamListener
{
   /**
    * Copied into every rights request built by requestRights.
    */
   private Context context;
   /**
    * This map and the handler are set by enqueueContents, not by the constructor, so
    * enqueueContents must run before any retrieval callback or handler.post would find null.
    */
   Map<CategoryRef, Cancellable> pendingRequests;
   private Handler handler;
   /**
    * Supplies the fallback context path in onParamRetrievalSucceeded and the category id used by
    * PendingRequestRegistration.
    */
   CategoryItem category;

   private static final String[] messages = new String[] {
      decode(""),
      decode(""),
      decode("")};

   private static final String TAG = RightsRequestHandler.class.getSimpleName();

   public RightsRequestHandler(Context context, CategoryItem category)
   {
      this.context = context;
      this.category = category;
   }

   /**
    * Requests rights for each content item that still needs a download and records every item under the
    * category in the CategoryStore.
    */
   public synchronized void enqueueContents(String categoryId, List<ContentItem> contentItems, Map<CategoryRef, Cancellable> pendingRequests, Handler handler)
   {
      boolean guardFlag = DownloadScheduler.guardFlag;

      // Stored on the instance because the retrieval callbacks receive only the request data.
      this.pendingRequests = pendingRequests;
      this.handler = handler;

      for (int i = 0; i < contentItems.size(); ++i)
      {
         ContentItem contentItem = contentItems.get(i);
         // Items that fail this check still reach addItem below.
         if (isDownloadNeeded(contentItem))
         {
            requestRights(contentItem);
         }
         // Recording happens after the check; recording first would make containsItem true and
         // skip every download. Any item recorded here counts as not needing a download on later
         // runs.
         CategoryStore.getInstance().addItem(categoryId, contentItem.getId());

         if (guardFlag)
         {
            break;
         }
      }
   }

   private boolean isDownloadNeeded(ContentItem contentItem)
   {
      // A download is needed only when all three checks pass: the item is absent from
      // CategoryStore, not queued in DownloadManager2, and not COMPLETE in QueueDatabase. For
      // example, an unstored, unqueued item whose database row has any other status still needs a
      // download.
      boolean storeInCache = CategoryStore.getInstance().containsItem(contentItem.getId());
      boolean queued = DownloadManager2.getInstance().isQueued(contentItem);
      boolean complete = false;
      QueueItem result = QueueDatabase.getInstance().getItem(contentItem.getId());
      // A missing row counts as not complete.
      if (result != null)
      {
         complete = result.getStatus().equals(QueueItem.Status.COMPLETE);
      }

      return !storeInCache && !queued && !complete;
   }

   /**
    * Builds the rights request for a single content item and retrieves its custom DRM params, asynchronously
    * when a param retriever is set.
    *
    * @param contentItem The contentItem for which we are adding to the Download Queue.
    */
   private void requestRights(ContentItem contentItem)
   {
      // The request copies every field needed to rebuild the item, because the callback receives
      // only this data. It is flagged as coming from the favourite feed and as not a refresh.
      RightsObjectRequestData data = new RightsObjectRequestData();
      data.setContentId(contentItem.getId());
      data.setContentType(contentItem.getType());
      data.setCategoryContextPath(contentItem.getFirstContextPath());
      data.setContext(context);
      data.setDelivery(1);
      data.setNetwork(ConnectivityRegistry.getInstance().getCurrentNetwork());
      data.setFromFavoriteFeed(true);
      data.setRefresh(false);
      data.setDownloadRestrictions(contentItem.getDownloadRestrictions());

      // When a retriever is set, the download waits for its callback. Otherwise the request goes
      // straight on with an empty param map.
      if (RequestManager.getParamRetriever() != null)
      {
         RequestManager.getParamRetriever().getCustomDrmParamsAsync(data, this);
         if (!DownloadScheduler.guardFlag)
         {
            return;
         }
      }
      // onParamRetrievalSucceeded never reads the params map, so an empty one is enough.
      onParamRetrievalSucceeded(new HashMap<String, String>(), data);
   }

   @Override
   public synchronized void onParamRetrievalSucceeded(HashMap<String, String> params, RightsObjectRequestData data)
   {
      boolean loggingFlag = DownloadScheduler.guardFlag;

      LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, messages[0] + data + "");

      // Build the content item to download from the request data
      ContentItem contentItem;
      // The item is rebuilt from the request data because the callback receives no ContentItem.
      contentItem = new ContentItem();
      contentItem.setId(data.getContentId());
      contentItem.setType(data.getContentType());
      contentItem.addContextPath(data.getCategoryContextPath());
      contentItem.setDownloadRestrictions(data.getDownloadRestrictions());
      // When the request carried no context path, the category's path is used instead.
      if (contentItem.getFirstContextPath() == null)
      {
         contentItem.addContextPath(category.getFirstContextPath());
      }

      // The returned handle is registered in the pending map rather than kept on this object.
      Cancellable rightsRequestTask = DownloadManager2.getInstance().downloadItem(contentItem, true);
      // The map is written by a posted task, so this class updates it only on the handler's
      // thread.
      handler.post(new PendingRequestRegistration(this, contentItem, rightsRequestTask));
      if (loggingFlag)
      {
         BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
      }
   }

   @Override
   public synchronized void onParamRetrievalFailed(QPError qpError, RightsObjectRequestData data)
   {
      // A failure is only logged, so no download starts and nothing enters the pending map.
      // enqueueContents has already recorded the item in CategoryStore, so isDownloadNeeded will
      // skip it on later runs.
      LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, messages[1] + qpError + messages[2] + data + "");
   }

   // Strings are stored XOR-masked with a five-value key
   private static String decode(String masked)
   {
      // The key value depends on the index modulo 5, each character is XORed with it, and the
      // decoded text is interned.
      char[] chars = masked.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 64;
               break;
            case 1:
               key = 30;
               break;
            case 2:
               key = 26;
               break;
            case 3:
               key = 110;
               break;
            default:
               key = 103;
               break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }
}
