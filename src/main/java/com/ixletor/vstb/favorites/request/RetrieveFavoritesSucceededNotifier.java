/*
 * Runnable that delivers a favorites retrieval result: when run, it passes the stored category and
 * content lists to the listener, along with the request's context.
 */
package com.ixletor.vstb.favorites.request;

import java.util.List;

class RetrieveFavoritesSucceededNotifier
    implements Runnable
{
	final RetrieveFavoritesRequest request;
    /**
     * Raw List, so it accepts both the typed lists from the response and the untyped empty
     * ArrayLists built for id 2.
     */
    final List favoriteCategoryItems;
    final List favoriteContentItems;
    RetrieveFavoritesSucceededNotifier(RetrieveFavoritesRequest request, List categories, List contentItems){
        this.request = request;
        this.favoriteCategoryItems = categories;
        this.favoriteContentItems = contentItems;
    }

    public void run()
    {
        request.listener.onRetrieveFavoritesSucceeded(favoriteCategoryItems, favoriteContentItems, request.getContext());
    }
}
