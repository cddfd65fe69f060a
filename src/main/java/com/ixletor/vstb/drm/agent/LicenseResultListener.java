package com.ixletor.vstb.drm.agent;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.tracking.MediaAsset;

public interface LicenseResultListener
{
	/**
	 * Called when the license task completes successfully.
	 * @param item The catalog item
	 * @param token The original request token
	 */
	void onSuccess(MediaAsset item, Object token);
	
	/**
	 * Called if there is an error.
	 * @param item The catalog item
	 * @param error The error
	 * @param token The original request token
	 */
	void onError(MediaAsset item, QPError error, Object token);
}
