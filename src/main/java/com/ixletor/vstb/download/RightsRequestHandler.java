/*
 * Requests rights for one content item and passes the outcome to a wrapped listener. requestRights
 * fills a RightsObjectRequestData, uses a rights object cached in AuthManager when one exists, and
 * otherwise enqueues the request with RightsObjectQueue, which reports back through
 * onRightsObjectLoaded or onRightsObjectFailed. A completed asset is first sent to DrmAgentManager
 * for license validation, whose onSuccess or onError then reach the listener. Every callback
 * checks the cancelled flag, so nothing is forwarded after cancel.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.rights.request.RightsObjectQueue;
import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.drm.agent.DrmAgentManager;
import com.ixletor.vstb.drm.agent.LicenseResultListener;
import com.ixletor.vstb.tracking.MediaAsset;

public class RightsRequestHandler implements RightsObjectListener, LicenseResultListener, Cancellable {

	private static final String TAG = RightsRequestHandler.class.getSimpleName();
	
	/**
	 * Volatile so that a cancel made on another thread is seen by callbacks arriving on the queue
	 * or DRM threads.
	 */
	private volatile boolean cancelled = false;
    private final ContentItem contentItem;
    private final RightsObjectListener listener;
    
    public RightsRequestHandler(ContentItem contentItem, RightsObjectListener listener) {
		this.contentItem = contentItem;
		this.listener = listener;
	}
    
    /**
     * Does nothing once cancelled; itemRequestData becomes the request id carried back in the
     * callbacks.
     */
    public void requestRights(boolean fromFavoritesFeed, boolean autoDownloadEnabled, Object itemRequestData) {
    	if(!this.cancelled) {    
	        RightsObjectRequestData data = new RightsObjectRequestData();
	        data.setRequestId(itemRequestData);
	        data.setContentId(contentItem.getId());
	        data.setContentType(contentItem.getType());
	        data.setCategoryContextPath(contentItem.getFirstContextPath());
	        data.setContext(LibraryService.getInstance());
	        data.setDelivery(1);
	        data.setNetwork(ConnectivityRegistry.getInstance().getNetwork());
	        data.setFromFavoriteFeed(fromFavoritesFeed);
	        data.setRefresh(false);
	        data.setRetryDownload(autoDownloadEnabled);
	        data.setDownloadRestrictions(contentItem.getDownloadRestrictions());
	        
	        // Use a cached RO from the AuthManager when one is present
	        if(AuthManager.getInstance().hasRights(contentItem.getId()))	{
	        	onRightsObjectLoaded(data, AuthManager.getInstance().getRights(contentItem.getId()));
	        	
	        	// When bypassErrors is 0, the cached rights end the request here; with any other
	        	// value the request is also enqueued, so the listener can get a second result.
	        	if(DownloadManager2.bypassErrors == 0) {
		        	return;
	        	}
	        }
	        
	        // Didn't have a cached rights object
	        RightsObjectQueue.getInstance().enqueue(data, this);
    	}
    }
    
	@Override
	public void onRightsObjectLoaded(RightsObjectRequestData request, MediaAsset mediaAsset) {
		if(!this.cancelled) {			
			// Validate and acquire a license before reporting the rights object
			if(mediaAsset.isCompleted()){
				// The request data is passed as the request id so that onSuccess and onError can
				// hand it back to the listener.
				DrmAgentManager.getInstance().validateAndAcquire(mediaAsset, mediaAsset.getLicenseUrl(), this, request);
				
				// Same bypassErrors rule: when it is nonzero, the listener is also told at once,
				// before the license result arrives.
				if(DownloadManager2.bypassErrors == 0) {
					return;
				}
			}
			
			listener.onRightsObjectLoaded(request, mediaAsset);
		}
	}
	
	@Override
	public void onRightsObjectFailed(RightsObjectRequestData request,	QPError error) {
		if(!this.cancelled) {			
			listener.onRightsObjectFailed(request, error);
		}
	}
	
	@Override
	public void onSuccess(MediaAsset mediaAsset, Object requestId) {
		if(!this.cancelled) {			
			// The cast depends on validateAndAcquire having been given the RightsObjectRequestData
			// as its request id.
			listener.onRightsObjectLoaded((RightsObjectRequestData) requestId, mediaAsset);
		}
	}

	@Override
	public void onError(MediaAsset mediaAsset, QPError error, Object requestId) {
		if(!this.cancelled) {			
			listener.onRightsObjectFailed((RightsObjectRequestData) requestId, error);
		}
	}
	
	@Override
	public void cancel() {
		this.cancelled = true;
	}

	@Override
    public boolean shouldRecordAsset() {
    	return true;
    }
}
