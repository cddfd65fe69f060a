/*
 * Owns the timer and background handler thread that drive auto download. schedule arms a repeating
 * timer task, cancel stops the timer, and postRegistration queues a RegistrationTask that fetches
 * the category list. The handler and pending-request map created here are handed down to every
 * task and callback in the chain, so they share one queue and one map.
 */
package com.ixletor.vstb.autodownload;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.cache3.CategoryRef;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Singleton class that schedules the periodic Auto Download timer.
 */
public class DownloadScheduler
{
   /**
    * The first run happens 30 seconds after schedule is called.
    */
   private static final long initialDelayMs = 30000;
   /**
    * The task then repeats every 21,600,000 ms, which is 6 hours.
    */
   private static final long periodMs = 21600000;

   private static final String threadName;

   static final String simpleName;

   public static boolean guardFlag;

   private static DownloadScheduler instance = null;

   private volatile Timer timer = null;

   /**
    * A plain HashMap with no locking of its own; the shown writers reach it from runnables posted
    * on the handler.
    */
   private Map<CategoryRef, Cancellable> pendingRequests = new HashMap<CategoryRef, Cancellable>();

   private volatile Handler handler;

   public static synchronized DownloadScheduler getInstance()
   {
      if (instance == null)
      {
         instance = new DownloadScheduler();
      }

      return instance;
   }

   private DownloadScheduler()
   {
      // The thread must be started before getLooper is called, because getLooper waits for a
      // started thread to prepare its looper. Nothing in this class quits it.
      HandlerThread handlerThread = new HandlerThread(threadName);
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
   }

   public synchronized void schedule()
   {
      // cancel sets the timer to null, so the next schedule creates a fresh one. Calling schedule
      // twice without cancel adds a second repeating task to the same timer.
      if (timer == null)
      {
         timer = new Timer();
      }
      FavoritesCancelTimerTask favoritesCancelTimerTask = new FavoritesCancelTimerTask(handler, pendingRequests, null);
      timer.schedule(favoritesCancelTimerTask, initialDelayMs, periodMs);
   }

   public synchronized void cancel()
   {
      // Timer.cancel discards every scheduled task, and a task that is already running is allowed
      // to finish.
      if (timer != null)
      {
         timer.cancel();
         timer = null;
      }
   }

   public synchronized void postRegistration()
   {
      handler.post(new RegistrationTask(handler, pendingRequests, null));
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
               key = 55;
               break;
            case 1:
               key = 67;
               break;
            case 2:
               key = 79;
               break;
            case 3:
               key = 76;
               break;
            default:
               key = 123;
               break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }

   /**
    * Runs when the class is loaded, so threadName is set before getInstance creates the handler
    * thread that uses it.
    */
   static
   {
      threadName = decode("");
      simpleName = DownloadScheduler.class.getSimpleName();
   }
}
