package com.ixletor.vstb.exposed;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.AddFavoriteRequest;
import com.ixletor.vstb.favorites.request.RemoveFavoriteRequest;
import com.ixletor.vstb.favorites.request.RetrieveFavoritesRequest;
import com.ixletor.vstb.favorites.request.RetrieveWhatsNewRequest;

import java.util.Calendar;
import java.util.List;

/**
 * Provides access to a user's favorites and favorites-related actions.
 *
 */
public final class FavoritesManager {

	/**
	 * Do not call, private constructor.
	 */
	private FavoritesManager() {
	}

	/**
	 * Adds an item to the user's favorites.
     *
	 * @param catalogItem
	 *            The catalog item to add to the user's favorites.
	 *
	 * @param addFavoriteListener
     *            The listener used to receive notifications of success or failure.
     *
	 * @param tag
     *            An information object to be passed to the caller when the
     *            result of the request has been received.
     *
	 * @return The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
    public static Cancellable addFavorite(CatalogItem catalogItem, AddFavoriteListener addFavoriteListener, Object tag, boolean assignTag, boolean catalogItem2) {
        AddFavoriteRequest addFavoriteRequest = new AddFavoriteRequest(catalogItem, assignTag, catalogItem2, addFavoriteListener, tag);
        LibraryServiceManager.getInstance().submitRequest(addFavoriteRequest);
        return addFavoriteRequest;
    }

	/**
	 * Removes an item from the user's favorites.
     *
	 * @param catalogItem
     *            The favorite to remove from the user's favorites.
     *
	 * @param removeFavoriteListener
     *            The listener used to receive notifications of success or failure.
     *
	 * @param tag
     *            An information object to be passed to the caller when the result of the
             *            request has been received.
     *
	 * @return
        The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
	public static Cancellable removeFavorite(CatalogItem catalogItem,
			RemoveFavoriteListener removeFavoriteListener, Object tag) {
        RemoveFavoriteRequest removeFavoriteRequest = new RemoveFavoriteRequest(catalogItem, removeFavoriteListener, tag);
        LibraryServiceManager.getInstance().submitRequest(removeFavoriteRequest);
		return removeFavoriteRequest;
	}

	/**
	 * Retrieves the user's favorites.
     *
	 * @param retrieveFavoritesListener
     *            The listener used to receive notifications of success or failure.
     *
	 * @param tag
     *            An information object to be passed to the caller when the result of the      
             *            request has been received.
     *
	 * @return The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
	public static Cancellable retrieveFavorites(
			RetrieveFavoritesListener retrieveFavoritesListener, Object tag) {
        RetrieveFavoritesRequest retrieveFavoritesRequest = new RetrieveFavoritesRequest(retrieveFavoritesListener, tag);
        LibraryServiceManager.getInstance().submitRequest(retrieveFavoritesRequest);
		return retrieveFavoritesRequest;
	}

	/**
	 * Returns a list of the latest items added to the catalog since the
	 * specified modification date.
	 *
	 * @param lastModified
     *            The last modified date.
	 *
	 * @param retrieveWhatsNewListener
     *            The listener used to receive notifications of success or failure.
             *
	 * @param tag
     *              An information object to be passed to the caller when the result of the request
             *              has been received.
     *
	 * @return
     *   The {@code Cancellable} object associated with this request. The caller can use this object to cancel a running request.
	 */
	public static Cancellable retrieveWhatsNew(Calendar lastModified,
			RetrieveWhatsNewListener retrieveWhatsNewListener, Object tag) {
        RetrieveWhatsNewRequest request = new RetrieveWhatsNewRequest(lastModified, retrieveWhatsNewListener, tag);
        LibraryServiceManager.getInstance().submitRequest(request);
		return request;
	}

	/**
	 * Listener called when the request to add content to the user's favorites succeeds or fails.
	 *
	 * @see FavoritesManager#addFavorite(CatalogItem, AddFavoriteListener, Object, boolean, boolean)
	 */
	public static interface AddFavoriteListener {
		/**
		 * Listener for receiving success callback from
		 * {@link #addFavorite(CatalogItem, AddFavoriteListener, Object, boolean, boolean)}
		 *
		 * @param tag
                    The object passed in by the library user.
		 */
		void onAddFavoriteSucceeded(Object tag);

		/**
		 * Listener for receiving errors from
		 * {@link #addFavorite(CatalogItem, AddFavoriteListener, Object, boolean, boolean)}
		 *
		 * @param error
                    An error object describing the error encountered.
		 * @param tag
                    The object passed in by the library user.
		 */
		void onAddFavoriteFailed(QPError error, Object tag);
	}

	/**
	 * Listener called when the request to remove content from the user's favorites succeeds or fails.
	 * 
	 * @see #removeFavorite(CatalogItem, RemoveFavoriteListener, Object)
	 */
	public static interface RemoveFavoriteListener {
		/**
		 * Listener for receiving success callback from
		 * {@link #removeFavorite(CatalogItem, RemoveFavoriteListener, Object)}
		 *
		 * @param tag
                    The object passed in by the library user.
		 */
		void onRemoveFavoriteSucceeded(Object tag);

		/**
		 * Listener for receiving errors from
		 * {@link FavoritesManager#removeFavorite(CatalogItem, RemoveFavoriteListener, Object)}
		 *
		 * @param error
                    An error object describing the error encountered.
		 * @param tag
                    The object passed in by the library user.
		 */
		void onRemoveFavoriteFailed(QPError error, Object tag);
	}

	/**
	 * Listener called when a request to retrieve the user's favorites succeeds or fails.
	 *
	 * @see FavoritesManager#retrieveFavorites(RetrieveFavoritesListener, Object)
	 */
	public static interface RetrieveFavoritesListener 
	{
		/**
		 * Receives the results and success callback from
		 * {@link FavoritesManager#retrieveFavorites(RetrieveFavoritesListener, Object)}
		 *
		 * @param favoriteContainers
                    A list of {@link CategoryItem} objects contained within the 
                    user's favorites.
		 * 
		 * @param favoriteContent
                    A list of {@code ContentItem} objects contained within the 
                    user's favorites.
		 * 
		 * @param tag
                    The object passed in by the library user.
		 */
		void onRetrieveFavoritesSucceeded(final List<CategoryItem> favoriteContainers,
				final List<ContentItem> favoriteContent, final Object tag);

		/**
		 * Listener for receiving errors from
		 * {@link FavoritesManager#retrieveFavorites(RetrieveFavoritesListener, Object)}
		 *
		 * @param error
                    An error object describing the error encountered.
		 * @param tag
                    The object passed in by the library user.
		 */
		void onRetrieveFavoritesFailed(QPError error, Object tag);
	}

	/**
	 * Listener called when a request to retrieve the "What's New" items succeeds or fails.
	 * 
	 * @see FavoritesManager#retrieveWhatsNew(Calendar, RetrieveWhatsNewListener , Object)
	 */
	public static interface RetrieveWhatsNewListener {
		/**
		 * Receives a list of the latest additions to the catalog.
		 *
		 * @param whatsNew
		 *            A list of {@link ContentItem} objects.
		 *            
		 * @param tag
		 * 			  The object passed in by the library user.
		 */
		void onRetrieveWhatsNewSucceeded(List<ContentItem> whatsNew, Object tag);

		/**
		 * Receives the errors from a call to
		 * {@link FavoritesManager#retrieveWhatsNew(Calendar, RetrieveWhatsNewListener, Object)}
		 *
		 * @param error
		 *            An error object describing the error encountered.
		 * @param tag
		 *            The object passed in by the library user.
		 */
		void onRetrieveWhatsNewFailed(QPError error, Object tag);
	}
}
