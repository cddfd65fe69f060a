/*
 * Runnable that reports a failed favorites retrieval to the request's listener, with the stored
 * QPError and the request's context.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;

class RetrieveFavoritesErrorNotifier
    implements Runnable
{
	final RetrieveFavoritesRequest request;
    final QPError error;
    RetrieveFavoritesErrorNotifier(RetrieveFavoritesRequest request, QPError error){
        this.request = request;
        this.error = error;
    }

    public void run()
    {
        // getContext is read at run time, not when the notifier is built.
        request.listener.onRetrieveFavoritesFailed(error, request.getContext());
    }
}
