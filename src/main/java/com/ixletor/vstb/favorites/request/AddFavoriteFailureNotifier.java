/*
 * Runnable that reports a failed add-favorite as GENERAL_LIBRARY_NOT_RUNNING. AddFavoriteRequest
 * runs it through execute when it cannot hand work to a scheduler.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class AddFavoriteFailureNotifier
    implements Runnable
{
	final AddFavoriteRequest request;
    AddFavoriteFailureNotifier(AddFavoriteRequest request){
    	super();
    	this.request = request;
    }

    public void run()
    {
        request.listener.onAddFavoriteFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
