package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

/**
 * Manages calls to the license agent on the platform.
 */
public interface LicenseManager
{
	/**
	 * Reports a general error.
	 * @param message Tells about the error in particular
	 */
	public void notifyError(String message);

		/**
		 * Creates the DRM content for the given URL.
		 * @param method String indicating the URL of the content.
		 * @param format the format of the content
		 * @return the DRM content
		 * @throws Exception If the content can't be created
		 */
		public abstract DRMContent acquireContent(String method, DRMContentFormat format) throws Exception;

		/**
		 * Invoked when the license needs to be acquired now.
		 * @param content the DRM content that needs a license
		 * @param handler The handler that takes the license acquisition.
		 * @return boolean indicating if the license acquisition could be started
		 */
		public boolean acquireLicense(DRMContent content,
				PlayReadyDRMLicenseAcquisitionHandler handler);
}
