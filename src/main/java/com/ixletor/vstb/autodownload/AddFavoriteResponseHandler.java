/*
 * Turns the catalog's reply to an add-favorite action into callbacks on the AddFavoriteRequest,
 * which arrives as the untyped request argument. Each path that receives a ContentResponse reads
 * what it needs and then releases it. A success also asks DownloadScheduler to post a registration
 * pass. Failures are passed on as QPErrors through the request's fail method.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.AddFavoriteRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

public class AddFavoriteResponseHandler implements ActionHandler {

	final AutoDownloadManager manager;

	public AddFavoriteResponseHandler(AutoDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActionSucceeded(int whatsNewFlag, ContentResponse contentResponse, Object request) {
		// Releasing first is safe on this path because nothing more is read from the response.
		contentResponse.release();
		((AddFavoriteRequest)request).notifyAddSucceeded();
		DownloadScheduler.getInstance().postRegistration();
	}

	@Override
	public void onActionError(int whatsNewFlag, QPError error,	Object request) {
		((AddFavoriteRequest)request).fail( error, true);
	}

	@Override
	public void onActionFailed(int whatsNewFlag, ContentResponse contentResponse, Object request) {
		// The id has to be read before release(), because the response is not touched after that.
		int id = contentResponse.getId();

		contentResponse.release();
		// Response id 8 reaches the listener as FM_CATALOG_ITEM_ALREADY_ADDED instead of the
		// generic unknown error used below.
		if(id == 8){
			((AddFavoriteRequest)request).fail(QPErrorFactory.getQPErrorFromCode(QPError.FM_CATALOG_ITEM_ALREADY_ADDED), true);
			if(!DownloadScheduler.guardFlag) return;
		}
		
		((AddFavoriteRequest)request).fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
	}

}
