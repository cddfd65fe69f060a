/*
 * Runnable that reports a failed add-favorite to the request's listener, with the stored QPError
 * and the request's context.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;

class AddFavoriteErrorNotifier
    implements Runnable
{
	final AddFavoriteRequest request;
    final QPError error;
    AddFavoriteErrorNotifier(AddFavoriteRequest request, QPError error){
        this.request = request;
        this.error=error;
    }

    public void run()
    {
        // The context is read from the request when the notifier runs, not when it is built.
        request.listener.onAddFavoriteFailed(error, request.getContext());
    }
}
