/*
 * Turns the catalog's reply to a remove-favorite action into callbacks on the
 * RemoveFavoriteRequest, which arrives as the untyped request argument. A success notifies the
 * request and asks DownloadScheduler to post a registration pass. An error passes its QPError
 * straight through. A failed response becomes GENERAL_UNKNOWN_ERROR whatever its id.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.RemoveFavoriteRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

public class RemoveFavoriteResponseHandler implements ActionHandler {

	final AutoDownloadManager manager;

	public RemoveFavoriteResponseHandler(AutoDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActionSucceeded(int swipeDirectionNext, ContentResponse contentResponse, Object request) {
		// Nothing else is read from the response, so it can be released before the request is
		// notified.
		contentResponse.release();

        ( (RemoveFavoriteRequest) request).notifyRemoveSucceeded();
        DownloadScheduler.getInstance().postRegistration();
	}

	@Override
	public void onActionError(int swipeDirectionNext, QPError error, Object request) {
		( (RemoveFavoriteRequest) request).fail( error, true);
	}

	@Override
	public void onActionFailed(int swipeDirectionNext, ContentResponse contentResponse, Object request) {
		// Unlike the add handler, no response id is checked here.
		contentResponse.release();
        ( (RemoveFavoriteRequest) request).fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
	}

}
