package com.ixletor.vstb.favorites.request;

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
        request.listener.onAddFavoriteFailed(QPErrorFactory.getQPErrorFromCode(2006), request.getContext());
    }
}
