package com.ixletor.vstb.favorites.request;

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
        request.listener.onRetrieveFavoritesFailed(QPErrorFactory.getQPErrorFromCode(2006), request.getContext());
    }
}
