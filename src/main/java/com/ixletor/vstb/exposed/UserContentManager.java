package com.ixletor.vstb.exposed;

import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.core.tasks.content.ContentListCallback;
import com.ixletor.vstb.core.tasks.content.DeviceInfoRequest;
import com.ixletor.vstb.core.tasks.content.EncodingRequest;
import com.ixletor.vstb.core.tasks.content.EntitlementRequest;
import com.ixletor.vstb.core.tasks.content.ListRequest;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;

import java.util.ArrayList;

/**
 * This class represents an entry point to all the content accessible by the user
 *
 */
public final class UserContentManager {

     /**
     * The callback interface pertaining to the callbacks triggered by retrieving the list of available content items
     */
    public interface GetAvailableContentItemsListener {
        /**
         * Triggered when the API has computed a list of available content items
         * @param availableContentItems the list of available content items
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetAvailableContentItemsSucceeded(ArrayList<ContentItem> availableContentItems, Object userData);

        /**
         * Triggered when the API operation has failed.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetAvailableContentItemsFailed(QPError qpError, Object userData);

    }


    /**
     * The callback interface pertaining to the callbacks triggered by when content items removal request is completed.
     */
    public interface RemoveContentItemListener {
        /**
         * Triggered when the API operation was successful.
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onRemoveContentItemSucceeded(Object userData);

        /**
         * Triggered when the API operation has failed for any reason.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onRemoveContentItemFailed(QPError qpError, Object userData);

    }


    /**
     * The callback interface pertaining to the callbacks triggered by retrieving the player history.
     */
    public interface GetPlayerHistoryListener {
        /**
         * Triggered when the operation was successful.
         * @param contentItems the content items of the player history
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetPlayerHistorySucceeded(ArrayList<ContentItem> contentItems, Object userData);

        /**
         * Triggered when the operation has failed for any reason.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetPlayerHistoryFailed(QPError qpError, Object userData);

    }

    /**
     * The callback interface pertaining to the callbacks triggered by when the user wants to retrieve the content encoding.
     */
    public interface GetContentEncodingListener {

        /**
         * Triggered when the operation was successful.
         * @param contentEncoding the returned content encoding
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetContentEncodingSucceeded(ContentEncoding contentEncoding, Object userData);

        /**
         * Triggered when the operation has failed for any reason.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetContentEncodingFailed(QPError qpError, Object userData);
    }

    /**
     * The callback interface pertaining to the callbacks triggered by retrieving the storage directory info.
     */
    public interface GetStorageDirectoryInfoListener {

        /**
         * Triggered when the storage directory info was retrieved.
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetStorageDirectoryInfoSucceeded(long totalSize, long totalSizeUsed, long totalSizeUsedByMusic, long totalSizeUsedByVideo, Object userData);

        /**
         * Triggered if there was an error in retrieving the storage directory info for the device.
         * @param qpError
         * @param userData the user data originally supplied beforehand, if any
         */
        void onGetStorageDirectoryInfoFailed(QPError qpError, Object userData);
    }


    /**
     * The callback interface pertaining to the callback triggered when the user's content items expire.
     */
    public interface UserContentExpirationListener {

        /**
         * Triggered when the User's content items expire.
         * @param expiredContentItems the expired contentItems
         */

        void onContentItemsExpired(ArrayList<ContentItem> expiredContentItems);
    }

    /**
     * Private constructor to ensure this static utility class is never instantiated.
     */
    private UserContentManager() {
    }

    /**
     * Sets the expiration listener, which receives a notification whenever a User's content item expires.
     * @param listener the expiration listener
     */
    public static void setUserContentExpirationListener(UserContentExpirationListener listener) {
        DownloadEventReporter.getInstance().setExpirationListener(listener);
    }

    /**
     * Returns a list of content items that the user is allowed to access.
     * @param callback the callback to notify once the operation has completed, or if there is a failure
     * @param userData the user data object that will get returned to the callback, for your own identification purposes
     */
    public static void getAvailableContentItems(final GetAvailableContentItemsListener callback, final Object userData) {
        final ContentListCallback listRequest = new ContentListCallback(callback, userData);
        LibraryServiceManager.getInstance().submitRequest(listRequest);
    }

    /**
     * This method is used to remove content from the device
     * @param contentItem the content item to remove
     * @param callback the callback to notify once the operation has completed
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     */
    public static void removeContentItem(final ContentItem contentItem, final RemoveContentItemListener callback, Object userData) {
        final ListRequest request = new ListRequest(contentItem, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(request);
    }

    /**
     * This method is used to get the contents historically used by the player.
     * @param callback the callback to notify once the operation has completed
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     */
    public static void getPlayerHistory(final int offset, final boolean reverse, final GetPlayerHistoryListener callback, final Object userData) {
        final EntitlementRequest request = new EntitlementRequest(offset, reverse, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(request);
    }

    /**
     * This is used to get information about the storage directory on the device.
     * @param callback the callback to notify once the operation either succeeds or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     */
    public static void getStorageDirectoryInfo(final GetStorageDirectoryInfoListener callback, final Object userData) {
        final DeviceInfoRequest request = new DeviceInfoRequest(callback, userData);
        LibraryServiceManager.getInstance().submitRequest(request);
    }

    /**
     * This method is used to get the content encoding of a content item.
     * @param contentItem the content item
     * @param callback the callback to notify on success and failure
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     */
    public static void getContentEncoding(final ContentItem contentItem,
                                          final int maxEncodingAgeHours,
                                          final GetContentEncodingListener callback, final Object userData) {
        final EncodingRequest request = new EncodingRequest(contentItem, maxEncodingAgeHours, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(request);
    }

}
