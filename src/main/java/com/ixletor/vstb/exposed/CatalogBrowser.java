package com.ixletor.vstb.exposed;

import android.graphics.Bitmap;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.task.callback.CatalogItemDetailsRequest;
import com.ixletor.vstb.task.callback.CatalogItemImageRequest;
import com.ixletor.vstb.task.callback.CategoryItemContentsRequest;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;

import java.util.ArrayList;

/**
 * The {@code CatalogBrowser} class allows an application to get detailed information about a
 * media item or browse containers contained in the catalog.
 *
 */
public final class CatalogBrowser {

	/**
	 * Do not call, private constructor.
	 */
	private CatalogBrowser() {}

	/**
	 * Retrieves a list of media items, using a {@link CategoryItem}
	 * object as the container.
	 *
	 * @param containerItem
	 *            The containerItem to retrieve the contents of.
	 *
	 * @param listener
	 *            The listener that receives notifications of success or failure.
	 *
	 * @param tag
	 *            An information object to be passed to the caller when the 
	 *            result of the request has been received.
	 *
	 * @return      The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
    public static Cancellable retrieveCategoryItemContents(CategoryItem containerItem, RetrieveCategoryItemContentsListener listener, Object tag) {
        CategoryItemContentsRequest contentRequest = new CategoryItemContentsRequest(containerItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(contentRequest);
        return contentRequest;
    }

	/**
	 * Retrieves a specific media item.
	 * 
	 * @param catalogItem
	 *            The catalog item to retrieve information from.
	 *
	 * @param listener
	 *            The listener that receives notifications of success or failure.
	 *
	 * @param tag
	 *            An information object to be passed to the caller when the result of the request
	 *            has been received.
	 *
	 * @return The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
    public static Cancellable retrieveCatalogItemDetails(CatalogItem catalogItem, RetrieveCatalogItemDetailsListener listener, Object tag) {
        CatalogItemDetailsRequest contentRequest = new CatalogItemDetailsRequest(catalogItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(contentRequest);
        return contentRequest;
    }

	/**
	 * Retrieves the bitmap image of a media item.
	 *
	 * @param catalogItem
	 *            The media item whose image is being retrieved.
	 *
	 * @param listener
	 *            The listener that receives notifications of success or failure.
	 *
	 * @param tag
	 *            An information object to be passed to the caller when the result of the request
	 *            has been received.
	 *
	 * @return   The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
    public static Cancellable retrieveCatalogItemImage(CatalogItem catalogItem, RetrieveCatalogItemImageListener listener, Object tag) {
        CatalogItemImageRequest contentRequest = new CatalogItemImageRequest(catalogItem, listener, tag);
        LibraryServiceManager.getInstance().submitRequest(contentRequest);
        return contentRequest;
    }

    /**
     * Listener used to return retrieve content requests from the library
     * 
     * @see #retrieveCategoryItemContents(CategoryItem , RetrieveCategoryItemContentsListener , Object)
     */
	public static interface RetrieveCategoryItemContentsListener {
        /**
         * Listener for receiving success callback from
         * {@link CatalogBrowser#retrieveCategoryItemContents(CategoryItem , RetrieveCategoryItemContentsListener , Object)}
         * 
         * @param contents
         *            A list of objects contained within this category item
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onRetrieveCategoryItemContentsSucceeded(ArrayList<CatalogItem> contents, Object tag);

        /**
         * Listener for receiving errors from
         * {@link CatalogBrowser#retrieveCategoryItemContents(CategoryItem , RetrieveCategoryItemContentsListener , Object)}
         * 
         * @param error
         *            An error object describing the error encountered
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onRetrieveCategoryItemContentsFailed(QPError error, Object tag);
    }

	/**
	 * Listener used to return details about an item in the catalog.
	 * 
     * @see #retrieveCatalogItemDetails(CatalogItem , RetrieveCatalogItemDetailsListener , Object)
     */
	public static interface RetrieveCatalogItemDetailsListener {

		/**
		 * Listener for receiving success callback from
		 * {@link CatalogBrowser#retrieveCatalogItemDetails(CatalogItem , RetrieveCatalogItemDetailsListener , Object)}
         * 
         * @param catalogItem
		 *            A catalog item object containing the updated information
         * 
         * @param tag
         *            The object passed in by the library user
         */
		void onRetrieveCatalogItemDetailsSucceeded(CatalogItem catalogItem, Object tag);

		/**
		 * Listener for receiving errors from
		 * {@link CatalogBrowser#retrieveCatalogItemDetails(CatalogItem , RetrieveCatalogItemDetailsListener , Object)}
         * 
         * @param error
         *            An error object describing the error encountered
         * 
         * @param tag
         *            The object passed in by the library user
         */
		void onRetrieveCatalogItemDetailsFailed(QPError error, Object tag);
	}

	/**
	 * Listener used to return the image of an item in the catalog.
	 * 
	 * @see CatalogBrowser#retrieveCatalogItemImage(CatalogItem , RetrieveCatalogItemImageListener, Object)
	 */
	public static interface RetrieveCatalogItemImageListener {
		
		/**
		 * Listener for receiving success callback from
		 * {@link CatalogBrowser#retrieveCatalogItemImage(CatalogItem , RetrieveCatalogItemImageListener , Object)}
         * 
         * @param bitmapImage
         *            The bitmap image of the item
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onRetrieveCatalogItemImageSucceeded(Bitmap bitmapImage, Object tag);

        /**
         * Listener for receiving errors from
         * {@link CatalogBrowser#retrieveCatalogItemImage(CatalogItem , RetrieveCatalogItemImageListener , Object)}
         * 
         * @param error
         *            An error object describing the error encountered
         * 
         * @param tag
         *            The object passed in by the library user
         */
        void onRetrieveCatalogItemImageFailed(QPError error, Object tag);

	}
}
