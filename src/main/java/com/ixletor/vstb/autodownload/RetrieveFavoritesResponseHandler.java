/*
 * Turns the catalog's reply to a retrieve-favorites action into callbacks on the
 * RetrieveFavoritesRequest, which arrives as the untyped request argument. On success, the
 * category and content lists are read out before the response is released. They are then handed to
 * the request, which posts them to its listener. Failures become listener errors, except response
 * id 2, which is reported as a success with two empty lists.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.RetrieveFavoritesRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.util.ArrayList;
import java.util.List;

public class RetrieveFavoritesResponseHandler implements ActionHandler {

	final AutoDownloadManager manager;

	public RetrieveFavoritesResponseHandler(
			AutoDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActionSucceeded(int swipeDirectionNext, ContentResponse contentResponse, Object request) {
		// Both lists are taken before release() so they can still be passed on once the response
		// is released.
		List<CategoryItem> categories = contentResponse.getCategories();
        List<ContentItem> contentItems = contentResponse.getContentItems();

        contentResponse.release();

        ( (RetrieveFavoritesRequest) request).notifyRetrieveSucceeded(categories, contentItems);
	}

	@Override
	public void onActionError(int swipeDirectionNext, QPError error, Object request) {
		( (RetrieveFavoritesRequest) request).fail(error, true);
	}

	@Override
	public void onActionFailed(int requestId, ContentResponse contentResponse, Object request) {
		// The id is captured first because the response is released on the next line.
		int id = contentResponse.getId();
        contentResponse.release();
        // Id 2 is reported as an empty favorites result, so the listener gets success with two new
        // empty ArrayLists.
        if (id == 2){
        	( (RetrieveFavoritesRequest) request).notifyRetrieveSucceeded(new ArrayList(), new ArrayList());
        	if(!DownloadScheduler.guardFlag) return;
        }
        
        ( (RetrieveFavoritesRequest) request).fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
	}

}
