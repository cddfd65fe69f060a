/*
 * Runs on the scheduler's handler and fetches the items of one auto download category. The result
 * goes to a new CategoryItemsCallback, which receives the same handler and pending-request map
 * taken from the categories callback.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.exposed.model.CategoryItem;

class CategoryDownloadStarter implements Runnable
{
   /**
    * Used only as the source of the handler and pending-request map for the next callback.
    */
   final AutoDownloadCategoriesCallback autoDownloadCategoriesCallback;
   final CategoryItem autoDownloadCategory;

   private static final String tagSuffix = decode("");

   CategoryDownloadStarter(AutoDownloadCategoriesCallback autoDownloadCategoriesCallback, CategoryItem autoDownloadCategory)
   {
      super();
      this.autoDownloadCategoriesCallback = autoDownloadCategoriesCallback;
      this.autoDownloadCategory = autoDownloadCategory;
   }

   public void run()
   {
      // The category is passed both as the item to fetch and as the request id;
      // CategoryItemsCallback casts that id back to CategoryItem. The log tag joins this class's
      // simple name with the masked suffix.
      RequestManager.getInstance().fetch(autoDownloadCategory, true, autoDownloadCategory,
         new CategoryItemsCallback(autoDownloadCategoriesCallback.handler, autoDownloadCategoriesCallback.pendingRequests, null),
         this.getClass().getSimpleName() + tagSuffix);
   }

   // Strings are stored XOR-masked with a five-value key
   private static String decode(String masked)
   {
      // Each character is XORed with the key chosen by its index modulo 5, and the decoded text is
      // interned.
      char[] chars = masked.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 55;
               break;
            case 1:
               key = 71;
               break;
            case 2:
               key = 88;
               break;
            case 3:
               key = 35;
               break;
            default:
               key = 7;
               break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }
}
