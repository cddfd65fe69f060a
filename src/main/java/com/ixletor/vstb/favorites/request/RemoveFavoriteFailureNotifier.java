/*
 * Runnable that reports a failed remove-favorite as GENERAL_LIBRARY_NOT_RUNNING.
 * RemoveFavoriteRequest runs it through execute when it cannot hand work to a scheduler.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class RemoveFavoriteFailureNotifier
    implements Runnable
{
	final RemoveFavoriteRequest request;
    RemoveFavoriteFailureNotifier(RemoveFavoriteRequest request){
    	super();
    	this.request = request;
    }

    public void run()
    {
        request.listener.onRemoveFavoriteFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
