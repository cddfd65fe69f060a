/*
 * Coordinates downloads through one shared manager. Requests go through DownloadRequest and
 * RightsRequestHandler, and the rights callbacks onRightsObjectLoaded and onRightsObjectFailed
 * either add the asset to the QueueManager or fail the waiting TaskScheduler. Task-style methods
 * apply one queue operation and report back through the passed task's notifySuccess or fail, while
 * plain methods return queue results directly. A separate in-memory map keeps playback resume
 * positions per content id. start must run before shutdown, which unregisters the lifecycle
 * listener, stops the queue and clears the singleton.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.download.queue.callbacks.DeleteQueueItemTask;
import com.ixletor.vstb.download.queue.callbacks.EnqueueTask;
import com.ixletor.vstb.download.queue.callbacks.PauseAllQueueItemsTask;
import com.ixletor.vstb.download.queue.callbacks.PauseQueueItemTask;
import com.ixletor.vstb.download.queue.callbacks.ResumeAllQueueItemsTask;
import com.ixletor.vstb.download.queue.callbacks.ResumeQueueItemTask;
import com.ixletor.vstb.download.queue.callbacks.RetrieveDownloadQueueTask;
import com.ixletor.vstb.download.queue.callbacks.StartDownloadManagerTask;
import com.ixletor.vstb.download.queue.callbacks.StopDownloadManagerTask;
import com.ixletor.vstb.download.queue.callbacks.TaskScheduler;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.service.LifecycleListener;
import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.service.event.log.EventLog;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.ArrayList;

public class DownloadManager2
  implements RightsObjectListener
{

  /**
   * When non-zero, this changes three paths: a retried rights load also adds the asset as a new
   * download, and removeDownload and cancelDownload go on to fail their task after notifying
   * success instead of returning.
   */
  public static int bypassErrors;
  private static DownloadManager2 instance = null;
  private static final String strings[];
  private static final String logTag;
  private LifecycleListener listener;
  /**
   * Package-visible so ManagerCallback can refresh it; all download queue state is held by this
   * object.
   */
  QueueManager queue = new QueueManager();
  private static final double RESUME_END_FRACTION = 0.05;
  /**
   * A concurrent map lets saves and reads come from different threads without extra locking;
   * entries exist only in memory.
   */
  private final java.util.Map<String, Long> resumeTimes = new java.util.concurrent.ConcurrentHashMap<String, Long>();

  /**
   * Lazily creates the manager; synchronized so two first callers cannot build two instances.
   * After shutdown, the next call builds a new manager whose queue and resume times start empty.
   */
  public static final synchronized DownloadManager2 getInstance()
  {
    if (instance == null)
    {
      instance = new DownloadManager2();
    }
    return instance;
  }

  private DownloadManager2()
  {
  }

  public void clearQueue(PauseAllQueueItemsTask pauseAllQueueItemsTask)
  {
    // Pauses every queued item and reports success unconditionally; this path never calls fail on
    // the task.
    queue.pause();
    pauseAllQueueItemsTask.notifySuccess();
  }

  public void deleteQueueItem(DeleteQueueItemTask deleteQueueItemTask)
  {
    QueueItem queueItem = deleteQueueItemTask.getQueueItem();
    // Logging happens before the null check, so a null item is logged as well.
    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[7] + queueItem + strings[6]);
    if (queueItem == null)
    {
      deleteQueueItemTask.fail(QPErrorFactory.getQPErrorFromCode(QPError.DM_INVALID_CONTENT_ITEM), true);
    } else
    {
      String contentId = queueItem.getContentId();
      // The item is removed from the content cache by its id; the download queue itself is not
      // touched here.
      ContentCache.getInstance().removeItemById(contentId);
      deleteQueueItemTask.notifySuccess();
    }
  }

  public void enqueue(EnqueueTask enqueueTask)
  {
    queue.enqueue(enqueueTask);
  }

  @Override
  public void onRightsObjectFailed(RightsObjectRequestData requestData, QPError error)
  {
    // The rebuilt content item only supplies the id for the event log, and the queue detail for
    // this content id is set to the library user id.
    ContentItem contentItem = new ContentItem(requestData.getContentId(), requestData.getCategoryContextPath());
    contentItem.setType(requestData.getContentType());
    queue.setItemDetail(requestData.getContentId(), LibraryService.getInstance().getLibraryUserId());
    EventLog.getInstance().record(strings[5], strings[0] + contentItem.getId() + "" + error.getErrorCodeString());
    Object requestId = requestData.getRequestId();
    // Only a request id that is a TaskScheduler is told of the failure; any other id is ignored.
    if (requestId != null && requestId instanceof TaskScheduler)
    {
      ((TaskScheduler)requestId).fail(error, true);
    }
  }

  // Downloaded content keeps its rights.
  @Override
  public boolean shouldRecordAsset()
  {
    return true;
  }

  @Override
  public void onRightsObjectLoaded(RightsObjectRequestData requestData, MediaAsset mediaAsset)
  {
    // A retry hands the asset to the queue's retry path, and a first load adds a new download with
    // the request's restrictions and favourite-feed flag.
    if (requestData.isRetryDownload())
    {
      queue.retryDownload(mediaAsset);
      if (bypassErrors != 0)
        queue.addDownload(mediaAsset, requestData.getDownloadRestrictions(), requestData.isFromFavoriteFeed());
    } else
    {
      queue.addDownload(mediaAsset, requestData.getDownloadRestrictions(), requestData.isFromFavoriteFeed());
    }
    // The event is recorded and the scheduler is notified only after the queue has been updated.
    EventLog.getInstance().record(strings[1], strings[0] + requestData.getContentId());
    Object requestId = requestData.getRequestId();
    if (requestId != null && requestId instanceof TaskScheduler)
    {
      ((TaskScheduler)requestId).notifyRightsLoaded();
    }
  }

  public void pauseQueue(StartDownloadManagerTask startDownloadManagerTask)
  {
    // Turns the queue on; resumeQueue is the call that turns it off.
    queue.setEnabled(true);
    startDownloadManagerTask.notifySuccess();
  }

  public void provideQueue(RetrieveDownloadQueueTask retrieveDownloadQueueTask)
  {
    retrieveDownloadQueueTask.deliverQueue(queue.getItems());
  }

  public void removeDownload(ResumeQueueItemTask resumeQueueItemTask)
  {
    // When queue.resume reports false for this content id, the task fails with an
    // invalid-content-item error.
    if (queue.resume(resumeQueueItemTask.getQueueItem().getContentId()))
    {
      resumeQueueItemTask.notifySuccess();
      if (bypassErrors == 0)
      {
        return;
      }
    }
    resumeQueueItemTask.fail(QPErrorFactory.getQPErrorFromCode(QPError.DM_INVALID_CONTENT_ITEM), true);
  }

  public void resumeQueue(StopDownloadManagerTask stopDownloadManagerTask)
  {
    queue.setEnabled(false);
    stopDownloadManagerTask.notifySuccess();
  }

  public void retryAll(ResumeAllQueueItemsTask resumeAllQueueItemsTask)
  {
    // Resumes all items and always reports success.
    queue.resume();
    resumeAllQueueItemsTask.notifySuccess();
  }

  public void setItemDetail(ContentItem contentItem, String detail)
  {
    // The detail is keyed by the item's id, the same key onRightsObjectFailed uses when it stores
    // the user id.
    queue.setItemDetail(contentItem.getId(), detail);
  }

  public void setQueueEnabled(boolean flag)
  {
    queue.setEnabled(flag);
  }

  public void shutdown()
  {
    // Unregisters the listener created by start, then stops the queue; clearing instance lets
    // getInstance build a fresh manager.
    LibraryService.getInstance().removeListener(listener);
    queue.stop();
    instance = null;
  }

  public void start()
  {
    // The queue starts before the listener is registered, so a foreground refresh can only arrive
    // after the queue has started.
    queue.start();
    listener = new ManagerCallback(this);
    LibraryService.getInstance().addListener(listener);
  }

  static
  {
    // Decodes the string table used for log and event messages.
    String decoded[] = new String[8];
    // Fills the eight slots in order: state -1 (the default case) writes slot 0, states 0 to 5
    // write slots 1 to 6, and state 6 writes slot 7, then publishes the array and the log tag
    // before leaving the outer loop.
    int index = 0;
    String encoded = "";
    int state = -1;
outer:
    while (true)
    {
      char chars[] = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int pass;
      if (length == 1)
      {
        pass = 0;
      } else
      {
        pass = 1;
      }
      while (true)
      {
        if (pass == 0)
        {
          int keyIndex = position;
          char buffer[] = chars;
          while (true)
          {
            char ch = buffer[position];
            int key;
            // Each character is XORed with one of five keys, chosen by its position modulo 5.
            switch (keyIndex % 5)
            {
            case 0:
              key = 39;
              break;

            case 1:
              key = 102;
              break;

            case 2:
              key = 102;
              break;

            case 3:
              key = 90;
              break;

            default:
              key = 28;
              break;
            }
            buffer[position] = (char)(key ^ ch);
            position = keyIndex + 1;
            if (length != 0)
            {
              break;
            }
            buffer = chars;
            keyIndex = position;
            position = length;
          }
          pass = 1;
          continue;
        }
        // Once every character has been processed, the string is interned and stored in the slot
        // for the current state.
        if (length <= position)
        {
          String value = new String(chars).intern();
          switch (state)
          {
          case 0:
            decoded[index] = value;
            index = 2;
            encoded = "";
            state = 1;
            continue outer;

          case 1:
            decoded[index] = value;
            index = 3;
            encoded = "";
            state = 2;
            continue outer;

          case 2:
            decoded[index] = value;
            index = 4;
            encoded = "";
            state = 3;
            continue outer;

          case 3:
            decoded[index] = value;
            index = 5;
            encoded = "";
            state = 4;
            continue outer;

          case 4:
            decoded[index] = value;
            index = 6;
            encoded = "";
            state = 5;
            continue outer;

          case 5:
            decoded[index] = value;
            index = 7;
            encoded = "";
            state = 6;
            continue outer;

          case 6:
            decoded[index] = value;
            strings = decoded;
            logTag = DownloadManager2.class.getSimpleName();
            break outer;

          default:
            decoded[index] = value;
            index = 1;
            encoded = "";
            state = 0;
            continue outer;
          }
        }
        pass = 0;
      }
    }
  }

  Cancellable createDownloadTask(TaskScheduler taskScheduler, ContentItem contentItem, boolean flag, boolean requestFlag)
  {
    // The handler is handed this manager, which implements RightsObjectListener, and is returned
    // as the Cancellable so the caller can cancel the pending rights request.
    RightsRequestHandler rightsRequestHandler = new RightsRequestHandler(contentItem, this);
    rightsRequestHandler.requestRights(requestFlag, flag, taskScheduler);
    return rightsRequestHandler;
  }

  public Cancellable downloadItem(ContentItem contentItem, boolean flag)
  {
    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[3] + contentItem + strings[2] + flag + "");
    // Each call builds a new DownloadRequest and returns whatever its execute yields for
    // cancelling.
    return (new DownloadRequest(contentItem, flag)).execute();
  }

  public void cancelDownload(PauseQueueItemTask pauseQueueItemTask)
  {
    // When queue.cancel reports false for this content id, the task fails with an
    // invalid-content-item error.
    if (queue.cancel(pauseQueueItemTask.getQueueItem().getContentId()))
    {
      pauseQueueItemTask.notifySuccess();
      if (bypassErrors == 0)
      {
        return;
      }
    }
    pauseQueueItemTask.fail(QPErrorFactory.getQPErrorFromCode(QPError.DM_INVALID_CONTENT_ITEM), true);
  }

  /**
   * @return the saved playback position of a content item, or 0
   */
  public long getResumeTime(String contentId)
  {
    Long position = resumeTimes.get(contentId);
    return position == null ? 0 : position.longValue();
  }

  /**
   * Saves the playback position of a content item; a position in the last
   * {@link #RESUME_END_FRACTION} of the content forgets it.
   */
  public void saveResumeTime(String contentId, long position, double duration)
  {
    // For example, a duration of 1000 gives a cut-off of 950, so position 960 removes the entry
    // while 900 stores it. A duration of 0 or less always stores the position.
    if (duration > 0 && position >= duration * (1 - RESUME_END_FRACTION))
    {
      resumeTimes.remove(contentId);
    } else
    {
      resumeTimes.put(contentId, Long.valueOf(position));
    }
  }

  /**
   * Takes an item out of the download queue, stopping its download.
   *
   * @return false if the item is not queued
   */
  public boolean cancelQueueItem(String contentId)
  {
    return queue.remove(contentId);
  }

  /**
   * Moves a queued item to a position of the download queue.
   *
   * @return false if the item is not queued or the position is outside the queue
   */
  public boolean moveQueueItem(String contentId, int position)
  {
    return queue.move(contentId, position);
  }

  public ArrayList<QueueItem> getQueue()
  {
    // Returns the same result from QueueManager.getItems that provideQueue delivers to a task.
    return queue.getItems();
  }

  public boolean isQueued(ContentItem contentItem)
  {
    return queue.contains(contentItem.getId());
  }

  public Cancellable requestDownload(TaskScheduler taskScheduler)
  {
    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[4] + taskScheduler.getRequest() + "");
    return (new DownloadRequest(taskScheduler)).execute();
  }

}
