package com.ixletor.vstb.exposed;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.core.request.download.CancelQueueItemTask;
import com.ixletor.vstb.core.request.download.MoveQueueItemTask;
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

import java.util.ArrayList;

/**
 * This class allows user to modify and get information of the download queue.
 */
public final class DownloadManager {
	
	private DownloadManager() {}

    /**
     * Notification manager that will handle notifications generated from this class.
     */
    public interface NotificationHandler extends QueueListener {
        /**
         * Sets the application context.
         *
         * @param context
         */
        void setContext(Context context);
    }

    /**
     * Listener for the download state changes
     */
    public interface QueueListener {
        /**
         * Sends an update of the current download progress to the interested
         * parties.
         *
         * @param queueItem
         *            The associated queue item with the download progress
         *            update.
         */
        void onDownloadProgressUpdate(QueueItem queueItem);

        /**
         * Use this callback to decide whether the user should be prompted before resuming
         * the download queue after a network change.
         *
         * @param connectionInfo
         * 			  object containing the state of the connection.
         * @return Boolean value indicating whether the queue should be interrupted to
         *         prompt the user.
         */
        boolean shouldInterruptQueueToPromptUser(NetworkInfo connectionInfo);

        /**
         * Notify that the download has completed.
         *
         * @param contentItem
         *            The downloaded content item.
         */
        void onDownloadComplete(ContentItem contentItem);

        /**
         * Notify that the download has failed.
         *
         * @param contentItem
         *            The content item that failed to download.
         * @param error
         *            The QPError that caused the download to fail.
         */
        void onDownloadFailed(ContentItem contentItem, QPError error);

        /**
         * Notify that the download queue has been temporarily paused.
         *
         * @param error
         *            The {@code QPError} that caused the queue to pause.
         */
        void onDownloadQueueInterrupted(QPError error);

        /**
         * Notify that an item in the download queue has been temporarily paused.
         *
         * @param queueItem
         *            The queue item that is paused.
         * @param error
         *            The QPError that caused the queue item to pause.
         */
        void onDownloadInterrupted(QueueItem queueItem, QPError error);

        /**
         * Notify that the download queue has been updated.
         *
         * @param newQueue
         *            The updated download queue.
         */
        void onDownloadQueueUpdate(ArrayList<QueueItem> newQueue);
    }

    /**
     * Listener used to inform that the
     * {@link DownloadManager#start(StartDownloadManagerListener, Object)} request
     * finished.
     *
     * @see DownloadManager#start(StartDownloadManagerListener, Object)
     * @see DownloadManager#stop(StopDownloadManagerListener, Object)
     */
    public interface StartDownloadManagerListener {
        /**
         * Listener called when the request to start the download manager succeeds.
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onDownloadManagerStartSucceeded(Object tag);

        /**
         * Listener called when the request to start the download manager fails.
         * 
         * @param error
         *            A QPError describing the reason of the failure
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onDownloadManagerStartFailed(QPError error, Object tag);
    }

    /**
     * Listener used to inform that the
     * {@link DownloadManager#stop(StopDownloadManagerListener, Object)} request
     * finished.
     *
     * @see DownloadManager#start(StartDownloadManagerListener, Object)
     * @see DownloadManager#stop(StopDownloadManagerListener, Object)
     */
    public interface StopDownloadManagerListener {
        /**
         * Listener called when the request to stop the download manager succeeds.
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onDownloadManagerStopSucceeded(Object tag);

        /**
         * Listener called when the request to stop the download manager fails.
         * 
         * @param error
         *            A QPError describing the reason of the failure
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onDownloadManagerStopFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code retrieveDownloadQueue(RetrieveDownloadQueueListener , Object)} has
     * completed.
     *
     * @see DownloadManager#retrieveDownloadQueue(RetrieveDownloadQueueListener
     *      , Object)
     */
    public interface RetrieveDownloadQueueListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#retrieveDownloadQueue(RetrieveDownloadQueueListener , Object)}
         *
         * @param queueItems
         *            list of {@link QueueItem} objects describing current
         *            download queue
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#retrieveDownloadQueue(RetrieveDownloadQueueListener,
         *      Object)
         */
        void onRetrieveDownloadQueueSucceeded(ArrayList<QueueItem> queueItems, Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#retrieveDownloadQueue(RetrieveDownloadQueueListener , Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#retrieveDownloadQueue(RetrieveDownloadQueueListener,
         *      Object)
         */
        void onRetrieveDownloadQueueFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code addContentItemToQueue(ContentItem, AddContentItemToQueueListener, Object)}
     * has completed.
     *
     * @see DownloadManager#addContentItemToQueue(ContentItem,
     *      AddContentItemToQueueListener, Object)
     */
    public interface AddContentItemToQueueListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#addContentItemToQueue(ContentItem, AddContentItemToQueueListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#addContentItemToQueue(ContentItem,
         *      AddContentItemToQueueListener, Object)
         */
        void onAddContentItemToQueueSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#addContentItemToQueue(ContentItem, AddContentItemToQueueListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#addContentItemToQueue(ContentItem,
         *      AddContentItemToQueueListener, Object)
         */
        void onAddContentItemToQueueFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code cancelQueueItem(QueueItem, CancelQueueItemListener, Object)} has
     * completed.
     *
     * @see DownloadManager#cancelQueueItem(QueueItem, CancelQueueItemListener,
     *      Object)
     */
    public interface CancelQueueItemListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#cancelQueueItem(QueueItem,CancelQueueItemListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#cancelQueueItem(QueueItem, CancelQueueItemListener,
         *      Object)
         */
        void onCancelQueueItemSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#cancelQueueItem(QueueItem, CancelQueueItemListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#cancelQueueItem(QueueItem, CancelQueueItemListener,
         *      Object)
         */
        void onCancelQueueItemFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code moveQueueItem(QueueItem, int, MoveQueueItemListener, Object)} has
     * completed.
     *
     * @see DownloadManager#moveQueueItem(QueueItem, int, MoveQueueItemListener,
     *      Object)
     */
    public interface MoveQueueItemListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#moveQueueItem(QueueItem, int, MoveQueueItemListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#moveQueueItem(QueueItem, int, MoveQueueItemListener,
         *      Object)
         */
        void onMoveQueueItemSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#moveQueueItem(QueueItem, int, MoveQueueItemListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#moveQueueItem(QueueItem, int, MoveQueueItemListener,
         *      Object)
         */
        void onMoveQueueItemFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code retryFailedQueueItem(QueueItem, RetryFailedQueueItemListener, Object)}
     * has completed.
     *
     * @see DownloadManager#retryFailedQueueItem(QueueItem,
     *      RetryFailedQueueItemListener, Object)
     */
    public interface RetryFailedQueueItemListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#retryFailedQueueItem(QueueItem, RetryFailedQueueItemListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#retryFailedQueueItem(QueueItem, RetryFailedQueueItemListener, Object)
         */
        void onRetryQueueItemSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#retryFailedQueueItem(QueueItem, RetryFailedQueueItemListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#retryFailedQueueItem(QueueItem, RetryFailedQueueItemListener, Object)
         */
        void onRetryQueueItemFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code pauseQueueItem(QueueItem, PauseQueueItemListener, Object)} has
     * completed.
     *
     * @see DownloadManager#pauseQueueItem(QueueItem, PauseQueueItemListener,
     *      Object)
     */
    public interface PauseQueueItemListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#pauseQueueItem(QueueItem,PauseQueueItemListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#pauseQueueItem(QueueItem, PauseQueueItemListener,
         *      Object)
         */
        void onPauseQueueItemSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#pauseQueueItem(QueueItem, PauseQueueItemListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#pauseQueueItem(QueueItem, PauseQueueItemListener,
         *      Object)
         */
        void onPauseQueueItemFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code pauseAllQueueItems(PauseAllQueueItemsListener, Object)} has
     * completed.
     *
     * @see DownloadManager#pauseAllQueueItems(PauseAllQueueItemsListener,
     *      Object)
     */
    public interface PauseAllQueueItemsListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#pauseAllQueueItems(PauseAllQueueItemsListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#pauseAllQueueItems(PauseAllQueueItemsListener ,
         *      Object)
         */
        void onPauseAllQueueItemsSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#pauseAllQueueItems(PauseAllQueueItemsListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#pauseAllQueueItems(PauseAllQueueItemsListener,
         *      Object)
         */
        void onPauseAllQueueItemsFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code resumeQueueItem(QueueItem, ResumeQueueItemListener, Object)} has
     * completed.
     *
     * @see DownloadManager#resumeQueueItem(QueueItem, ResumeQueueItemListener,
     *      Object)
     */
    public interface ResumeQueueItemListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#resumeQueueItem(QueueItem ,ResumeQueueItemListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#resumeQueueItem(QueueItem, ResumeQueueItemListener,
         *      Object)
         */
        void onResumeQueueItemSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#resumeQueueItem(QueueItem, ResumeQueueItemListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#resumeQueueItem(QueueItem, ResumeQueueItemListener,
         *      Object)
         */
        void onResumeQueueItemFailed(QPError error, Object tag);
    }

    /**
     * Listener notified when
     * {@code resumeAllQueueItems(ResumeAllQueueItemsListener, Object)} has
     * completed.
     *
     * @see DownloadManager#resumeAllQueueItems(ResumeAllQueueItemsListener,
     *      Object)
     */
    public interface ResumeAllQueueItemsListener {
        /**
         * Listener for receiving success callback from
         * {@link DownloadManager#resumeAllQueueItems(ResumeAllQueueItemsListener, Object)}
         *
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#resumeAllQueueItems(ResumeAllQueueItemsListener,
         *      Object)
         */
        void onResumeAllQueueItemsSucceeded(Object tag);

        /**
         * Listener for receiving failures from
         * {@link DownloadManager#resumeAllQueueItems(ResumeAllQueueItemsListener, Object)}
         *
         * @param error
         *            The info object describing this error
         * @param tag
         *            The object passed in by the library user
         *
         * @see DownloadManager#resumeAllQueueItems(ResumeAllQueueItemsListener,
         *      Object)
         */
        void onResumeAllQueueItemsFailed(QPError error, Object tag);
    }

    public static int requestCount = 0;
    /**
	 * Starts the download manager.
	 *
	 * @param listener
     *           The listener used to receive notifications of success or failure.
	 * @param tag
     *           An information object to be passed to the caller when the 
     *           result of the request has been received.
	 */
	public static void start(StartDownloadManagerListener listener, Object tag) {
        StartDownloadManagerTask startDownloadManagerRequest = new StartDownloadManagerTask(listener, tag);
        LibraryServiceManager.getInstance().submitRequest(startDownloadManagerRequest);
    }

    /**
     * Stops the download manager.
     *
	 * @param listener
     *              The listener used to receive notifications of success or failure.
	 *
     * @param tag
     *              An information object to be passed to the caller when the 
     *              result of the request has been received.
	 */
	public static void stop(StopDownloadManagerListener listener, Object tag) {
        StopDownloadManagerTask stopDownloadManagerRequest = new StopDownloadManagerTask(listener, tag);
        LibraryServiceManager.getInstance().submitRequest(stopDownloadManagerRequest);
    }

    /**
     * Registers a listener to listen for queue updates.
     *
     * @param queueListener
     *                      The listener used to receive info about different events.
     *
     * @see DownloadManager#start(StartDownloadManagerListener, Object)
     */
    public static void setQueueListener(DownloadManager.QueueListener queueListener)
    {
        DownloadEventReporter.getInstance().setQueueListener(queueListener);
    }

    /**
     * Retrieves the queue items of the download manager.
     *
     * @param listener
     *               	The listener used to receive notifications of success or failure.
     *
     * @param tag
     *                 	An information object to be passed to the caller when the 
     *					result of the request has been received.
     */
    public static void retrieveDownloadQueue(RetrieveDownloadQueueListener listener, Object tag) {
        RetrieveDownloadQueueTask retrieveDownloadQueueRequest = 
                new RetrieveDownloadQueueTask(listener, tag);
        LibraryServiceManager.getInstance().submitRequest(retrieveDownloadQueueRequest);
    }

	/**
     * Adds a {@code ContentItem} to the download queue.
     * <p>
     * The callback only notifies that the request to add an item to the
     * download queue succeeded or failed.
     * Register for {@link QueueListener} callbacks to receive information
     * about the download process or the download queue updates.
     *
     * @param contentItem
     *                    The content item to be downloaded.
     *
     * @param listener
     *                  The listener used to receive notifications of success or failure.
     *
     * @param tag
     *                  An info object to be passed to the caller when the
     *                  result of the request has been received.
     *
     * @return
     *       A {@code Cancellable} object associated with this request.<br>The caller can use this object to cancel a running request.
     */
    public static Cancellable addContentItemToQueue(ContentItem contentItem, AddContentItemToQueueListener listener,
            Object tag) {
        TaskScheduler addContentItemToQueueRequest = 
                new TaskScheduler(contentItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(addContentItemToQueueRequest);
        return addContentItemToQueueRequest;
    }

	/**
	 * Retries the failed queue item.
	 *
	 * @param queueItem
     *             The item to retry.
	 *
	 * @param listener
     *             The listener used to receive notifications of success or failure.
	 *
	 * @param tag
     *             An information object to be passed to the caller when the result of the request has been received.
	 *
	 * @return
	 *       A {@code Cancellable} object associated with this request.
	 */
	public static Cancellable retryFailedQueueItem(QueueItem queueItem, RetryFailedQueueItemListener listener, Object tag) {
        TaskScheduler retryFailedQueueItemRequest = 
                new TaskScheduler(queueItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(retryFailedQueueItemRequest);
        return retryFailedQueueItemRequest;
    }

    /**
     * Cancels the queue item.
     *
     * @param queueItem
     *         The item to cancel.
     *
     * @param listener
     *         The listener used to receive notifications of success or failure.
     *
     * @param tag
     *         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void cancelQueueItem(QueueItem queueItem, CancelQueueItemListener listener, Object tag) {
        CancelQueueItemTask cancelQueueItemRequest = 
                new CancelQueueItemTask(queueItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(cancelQueueItemRequest);
    }

    /**
     * Pauses the queue item.
     *
     * @param queueItem
     *         The item to pause.
     *
     * @param listener
     *         The listener used to receive notifications of success or failure.
     *
     * @param tag
     *         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void pauseQueueItem(QueueItem queueItem, PauseQueueItemListener listener, Object tag) {
        PauseQueueItemTask pauseQueueItemRequest = 
                new PauseQueueItemTask(queueItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(pauseQueueItemRequest);
    }

    /**
     * Resumes the queue item.
     *
     * @param queueItem
     *         The item to resume.
     *
     * @param listener
     *         The listener used to receive notifications of success or failure.
     *
     * @param tag
     *         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void resumeQueueItem(QueueItem queueItem, ResumeQueueItemListener listener, Object tag) {
        ResumeQueueItemTask resumeQueueItemRequest = 
                new ResumeQueueItemTask(queueItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(resumeQueueItemRequest);
    }

    /**
     * Pauses all items in the download queue.
     *
     * @param listener
     *         The listener used to receive notifications of success or failure.
     *
     * @param tag
     *         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void pauseAllQueueItems(PauseAllQueueItemsListener listener, Object tag) {
        PauseAllQueueItemsTask pauseAllQueueItemsRequest = 
                new PauseAllQueueItemsTask(listener, tag);
        LibraryServiceManager.getInstance().submitRequest(pauseAllQueueItemsRequest);
    }

    /**
     * Resumes all items in the download queue.
     *
     * @param listener
     *         The listener used to receive notifications of success or failure.
     *
     * @param tag
     *         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void resumeAllQueueItems(ResumeAllQueueItemsListener listener, Object tag) {
        ResumeAllQueueItemsTask resumeAllQueueItemsRequest = 
                new ResumeAllQueueItemsTask(listener, tag);
        LibraryServiceManager.getInstance().submitRequest(resumeAllQueueItemsRequest);
    }

    /**
     * Moves the queue item from its current position in the queue to the specified position.
     *
     * @param queueItem   The item to move.
     *
     * @param newPosition The position to move the queue item to.
     *
     * @param listener    The listener used to receive notifications of success or failure.
     *
     * @param tag         An information object to be passed to the caller when the result of the request has been received.
     */
    public static void moveQueueItem(QueueItem queueItem, int newPosition, MoveQueueItemListener listener, Object tag) {
        MoveQueueItemTask moveQueueItemRequest = 
                new MoveQueueItemTask(queueItem, newPosition, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(moveQueueItemRequest);
    }

}
