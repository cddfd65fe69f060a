/*
 * Runnable that tells the add-favorite listener the add succeeded, passing the request's context.
 */
package com.ixletor.vstb.favorites.request;

class AddFavoriteSucceededNotifier implements Runnable {
		final AddFavoriteRequest request;
	    AddFavoriteSucceededNotifier(AddFavoriteRequest request)
	    {
	        super();
	        this.request = request;
	    }

	    public void run()
	    {
	        request.listener.onAddFavoriteSucceeded(request.getContext());
	    }
	}
