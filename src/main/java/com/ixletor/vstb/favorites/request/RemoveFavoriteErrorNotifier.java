/*
 * Runnable that reports a failed remove-favorite to the request's listener, with the stored
 * QPError and the request's context.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;

class RemoveFavoriteErrorNotifier
    implements Runnable
{

	final RemoveFavoriteRequest request;
    final QPError error;
    RemoveFavoriteErrorNotifier(RemoveFavoriteRequest request, QPError error){
    	super();
        this.request = request;
        this.error = error;
    }

    public void run()
    {
        // The context is fetched from the request only when this runs.
        request.listener.onRemoveFavoriteFailed(error, request.getContext());
    }
}
