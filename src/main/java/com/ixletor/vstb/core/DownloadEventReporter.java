/*
 * Process-wide singleton that passes library events to listeners supplied by the app. Library,
 * login and error events are posted to an Android Handler created in setLibraryListener, so they
 * run on that thread's Looper and are dropped until that call is made. Download-queue and
 * expiration events go through CallbackQueues created by setQueueListener and
 * setExpirationListener, and queue events also go straight to an optional NotificationHandler on
 * the calling thread. The runnables shown here read the listener fields when they run, so clearing
 * a listener also mutes events already posted for it.
 */
package com.ixletor.vstb.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LoginListener;
import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.impl.location.CallbackQueue;

import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadEventReporter {
  /**
   * Created lazily by getInstance and never reassigned, so the listeners set on it outlive any
   * single library start.
   */
  private static DownloadEventReporter instance;
  /**
   * Null until setQueueListener is called; every queue notify method checks it and skips posting
   * while it is null.
   */
  private CallbackQueue queueCallbacks;
  private CallbackQueue expirationCallbacks;
  /**
   * Package-visible so that the notifier runnables in this package can read the current listeners
   * when they run.
   */
  LibraryManager.LibraryListener libraryListener;
  LoginListener loginListener;
  DownloadManager.QueueListener downloadListener;
  UserContentManager.UserContentExpirationListener contentItemsExpiredListener;
  DownloadManager.NotificationHandler notificationHandler;
  /**
   * Created in setLibraryListener on the calling thread; the no-argument Handler constructor needs
   * that thread to have a Looper.
   */
  private Handler handler;
  private static final String TAG = DownloadEventReporter.class.getSimpleName();
  /**
   * Log and event texts decoded once at class load and used by index: 0 is logged in clear, 1 is
   * the event name in notifyError, and 2 is logged when loading a notification handler fails.
   */
  private static final String[] strings = new String[]{
          decode("")
          , decode("")
          , decode("")
  };
  /**
   * Public static flags shared with SessionController, which reads libraryReady to decide whether
   * start reports onLibraryStarted at once.
   */
  public static boolean libraryReady = false;
  public static boolean debugEnabled = false;

  /**
   * synchronized so that two threads calling this at the same time cannot create two instances.
   */
  public static synchronized DownloadEventReporter getInstance() {
    if (instance == null) {
      instance = new DownloadEventReporter();
    }
    return instance;
  }

  private DownloadEventReporter() {
  }

  public void setLibraryListener(LibraryManager.LibraryListener libraryListener) {
    this.libraryListener = libraryListener;
    // Each call replaces the Handler, so later posts go to the Looper of the thread that called
    // this last.
    handler = new Handler();
  }

  public void setLoginListener(LoginListener loginListener) {
    this.loginListener = loginListener;
  }

  public void setQueueListener(DownloadManager.QueueListener queueListener) {
    this.downloadListener = queueListener;
    // Each call replaces the queue, so later queue events are posted to the new one.
    this.queueCallbacks = new CallbackQueue();
  }

  public void setExpirationListener(UserContentManager.UserContentExpirationListener expirationListener) {
    this.contentItemsExpiredListener = expirationListener;
    this.expirationCallbacks = new CallbackQueue();
  }

  /**
   * Builds the handler by reflection: className must name a NotificationHandler type with a public
   * no-argument constructor.
   */
  public void setNotificationHandler(String className, Context context) {
    try {
      // A null or empty name leaves any existing handler as it was.
      if (className != null && className.length() > 0) {
        Class<?> handlerClass = Class.forName(className);
        this.notificationHandler = (DownloadManager.NotificationHandler) handlerClass.getConstructor().newInstance();
        this.notificationHandler.setContext(context);
      }
    } catch (Exception e) {
      LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[2], e);
      this.notificationHandler = null;
    }
  }

  /**
   * Drops the login, queue, expiration and notification targets but keeps libraryListener, the
   * handler and both callback queues, so a later notifyLibraryStopped still has a handler to post
   * on.
   */
  public void clear() {
    LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[0]);
    loginListener = null;
    downloadListener = null;
    contentItemsExpiredListener = null;
    notificationHandler = null;
  }

  public void notifyLibraryStarted() {
    // With no handler, setLibraryListener was never called, so the event is dropped rather than
    // kept for later.
    if (handler != null) {
      handler.post(new LibraryStartedRunnable(this));
    }

  }

  public void notifyLibraryStopped() {
    if (handler != null) {
      handler.post(new LibraryStoppedNotifier(this));
    }
  }

  public void notifyError(QPError error) {
    // Reported to EventReporter before the handler check, so the event is sent even when no
    // library listener is set; error must be non-null.
    EventReporter.getInstance().report(strings[1], error.getErrorCodeString());
    if (handler != null) {
      handler.post(new LibraryErrorNotifier(this, error));
    }
  }

  public void notifyNewVersion(boolean mustUpdateToContinue, String releaseNotes, String latestVersionUrl) {
    if (handler != null) {
      handler.post(new NewVersionNotifier(this, mustUpdateToContinue, releaseNotes, latestVersionUrl));
    }

  }

  public void notifyDownloadQueueUpdate(ArrayList<QueueItem> queueItems) {
    // Delivery to the queue listener is asynchronous through the callback queue, while the
    // notification handler below is called synchronously on the current thread.
    if (queueCallbacks != null) {
      queueCallbacks.post(new DownloadQueueNotifier(this, queueItems));
    }
    if (notificationHandler != null) {
      notificationHandler.onDownloadQueueUpdate(queueItems);
    }
  }

  public void notifyDownloadProgress(QueueItem queueItem) {
    if (queueCallbacks != null) {
      queueCallbacks.post(new DownloadProgressNotifier(this, queueItem));
    }
    if (notificationHandler != null) {
      notificationHandler.onDownloadProgressUpdate(queueItem);
    }
  }

  public void notifyDownloadComplete(ContentItem contentItem) {
    if (queueCallbacks != null) {
      queueCallbacks.post(new DownloadCompleteNotifier(this, contentItem));
    }
    if (notificationHandler != null) {
      notificationHandler.onDownloadComplete(contentItem);
    }
  }

  public void notifyDownloadFailed(ContentItem contentItem, QPError error) {
    if (queueCallbacks != null) {
      queueCallbacks.post(new DownloadFailedNotifier(this, contentItem, error));
    }
    //check if user has notification handler for download failed
    if (notificationHandler != null) {
      notificationHandler.onDownloadFailed(contentItem, error);
    }
  }

  public void notifyDownloadFailed(String cid, QPError error) {
    // Wraps the bare id in a new ContentItem with only its id set, so listeners receive a
    // ContentItem in both overloads.
    ContentItem item = new ContentItem();
    item.setId(cid);
    notifyDownloadFailed(item, error);
  }

  public void notifyDownloadInterrupted(QueueItem queueItem, QPError error) {
    if (queueCallbacks != null) {
      queueCallbacks.post(new DownloadInterruptedNotifier(this, queueItem, error));
    }
    //check if user has notification handler for download interrupted
    if (notificationHandler != null) {
      notificationHandler.onDownloadInterrupted(queueItem, error);
    }
  }

  public void notifyDownloadQueueInterrupted(QPError qpError) {
    if (queueCallbacks != null) {
      queueCallbacks.post(new QueueInterruptedRunnable(this, qpError));
    }
    // Check if user has handler for queue interruption
    if (notificationHandler != null) {
      notificationHandler.onDownloadQueueInterrupted(qpError);
    }
  }

  // Returns whether queue interruption prompt should be displayed
  public boolean shouldInterruptQueue(NetworkInfo currentNetworkInformation) {
    // Returns false when no queue listener is set, so without one no prompt is requested.
    return (downloadListener != null) && downloadListener.shouldInterruptQueueToPromptUser(currentNetworkInformation);
  }

  public void notifyLoginResponse(JSONObject jsonObject) {
    if (handler != null) {
      handler.post(new LoginResponseRunnable(this, jsonObject));
    }
  }

  public void notifyLoginError(QPError error) {
    if (handler != null) {
      handler.post(new LoginErrorNotifier(this, error));
    }
  }

  public void notifyContentItemsExpired(ArrayList<ContentItem> expiredItems) {
    if (expirationCallbacks != null) {
      expirationCallbacks.post(new ContentItemsExpiredNotifier(this, expiredItems));
    }
  }

  // Undoes the XOR masking of stored strings, using a key that repeats every five characters
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      // The mask is picked by position: index 7 gives 7 % 5 = 2, so mask 8, and index 10 gives 0,
      // so mask 31.
      switch (index % 5) {
        case 0:
          mask = 31;
          break;
        case 1:
          mask = 26;
          break;
        case 2:
          mask = 8;
          break;
        case 3:
          mask = 35;
          break;
        default:
          mask = 13;
          break;
      }
      chars[index] = (char) (mask ^ chars[index]);
    }
    // intern() returns the pooled instance, so equal decoded strings share one object.
    return new String(chars).intern();
  }
}
