package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * Subinterface for indicating success and failure of the
 * license acquisition.
 */
public interface LicenseCallback
{
	/**
	 * Called when the license acquisition succeeded.
	 */
	void onSuccess(DRMContent content);

	/**
	 * Called when the license acquisition failed.
	 */
	void onFailure();
}
