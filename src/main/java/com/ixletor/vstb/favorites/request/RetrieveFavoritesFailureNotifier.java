/*
 * Runnable that reports a failed favorites retrieval as GENERAL_LIBRARY_NOT_RUNNING.
 * RetrieveFavoritesRequest runs it through execute when it cannot hand work to a scheduler.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class RetrieveFavoritesFailureNotifier
    implements Runnable
{
	final RetrieveFavoritesRequest request;
    RetrieveFavoritesFailureNotifier(RetrieveFavoritesRequest request){
    	super();
    	this.request = request;
    }

    public void run()
    {
        request.listener.onRetrieveFavoritesFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
