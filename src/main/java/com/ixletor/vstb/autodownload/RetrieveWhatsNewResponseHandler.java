/*
 * Turns the catalog's reply to a what's-new action into callbacks on the RetrieveWhatsNewRequest,
 * which arrives as the untyped request argument. A success passes the response's content items to
 * the request before the listener is reached. An error forwards its QPError. A failed response
 * with id 2 is reported as a success with an empty list; other failures are reported as an error.
 */
package com.ixletor.vstb.autodownload;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.favorites.request.RetrieveWhatsNewRequest;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.util.ArrayList;
import java.util.List;

public class RetrieveWhatsNewResponseHandler implements ActionHandler {

	final AutoDownloadManager manager;

	public RetrieveWhatsNewResponseHandler(
			AutoDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActionSucceeded(int wiFiFlag, ContentResponse contentResponse, Object request) {
		// The items are read before release(), because the response is not used after that call.
		List<ContentItem> contentItems = contentResponse.getContentItems();
        contentResponse.release();
        ( (RetrieveWhatsNewRequest) request).notifyWhatsNewSucceeded(contentItems);
	}

	@Override
	public void onActionError(int wifiFlag, QPError error, Object request) {
		( (RetrieveWhatsNewRequest) request).fail(error, true);
	}

	@Override
	public void onActionFailed(int requestId, ContentResponse contentReponse, Object request) {
		// Read before release() so the id is still available for the check below.
		int id = contentReponse.getId();
        contentReponse.release();
        // Id 2 becomes a successful what's-new result holding a new empty ArrayList.
        if (id == 2){
        	( (RetrieveWhatsNewRequest) request).notifyWhatsNewSucceeded(new ArrayList());
        	if(!DownloadScheduler.guardFlag) return;
        }
        
        ( (RetrieveWhatsNewRequest) request).fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
	}

}
