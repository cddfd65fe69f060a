/*
 * Runs on the scheduler's handler and starts the auto download chain. It fetches the category list
 * and hands the response to a new AutoDownloadCategoriesCallback, which carries the same handler
 * and pending-request map.
 */
package com.ixletor.vstb.autodownload;

import android.os.Handler;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.exposed.model.Cancellable;

import java.util.Map;

final class RegistrationTask implements Runnable
{
   private Handler handler;
   private Map<CategoryRef, Cancellable> pendingRequests;

   private static final String tagSuffix = decode("");

   /**
    * The marker is never read and only selects this constructor; DownloadScheduler passes null.
    */
   RegistrationTask(Handler handler, Map<CategoryRef, Cancellable> pendingRequests, AccessMarker marker)
   {
      this(handler, pendingRequests);
   }

   private RegistrationTask(Handler handler, Map<CategoryRef, Cancellable> pendingRequests)
   {
      super();
      this.handler = handler;
      this.pendingRequests = pendingRequests;
   }

   @Override
   public void run()
   {
      // A null request object is passed to fetchRaw. The log tag joins this class's simple name
      // with the masked suffix.
      RequestManager.getInstance().fetchRaw(null, new AutoDownloadCategoriesCallback(handler, pendingRequests, null), this.getClass().getSimpleName() + tagSuffix);
   }

   // Strings are stored XOR-masked with a five-value key
   private static String decode(String masked)
   {
      // The key cycles with the index modulo 5, each character is XORed with it, and the result is
      // interned.
      char[] chars = masked.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 14;
               break;
            case 1:
               key = 115;
               break;
            case 2:
               key = 36;
               break;
            case 3:
               key = 120;
               break;
            default:
               key = 110;
               break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }
}
