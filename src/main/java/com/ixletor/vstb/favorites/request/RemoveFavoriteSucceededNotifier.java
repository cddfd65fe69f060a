/*
 * Runnable that tells the remove-favorite listener the removal succeeded, passing the request's
 * context.
 */
package com.ixletor.vstb.favorites.request;

class RemoveFavoriteSucceededNotifier implements Runnable {

	final RemoveFavoriteRequest request;
    RemoveFavoriteSucceededNotifier(RemoveFavoriteRequest request)
    {
        super();
        this.request = request;
    }

    public void run()
    {
        request.listener.onRemoveFavoriteSucceeded(request.getContext());
    }

}
