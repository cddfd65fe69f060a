/*
 * Downloads revocation data by HTTP GET from one fixed URL built once in a static initializer. It
 * returns the raw bytes and reports any failure as a DRMAgentException.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataResult;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;

import java.net.URL;

public final class RevocationDataRetriever {
	public static String LOG_TAG = "RevocationDataRetriever";
	public static URL REVOCATION_URL;
	
	static {
		// If construction fails, the error is only logged and REVOCATION_URL stays null for every
		// later request.
		try {
			REVOCATION_URL = new URL("http://go.microsoft.com/fwlink/?LinkId=110086");
		} catch (Exception e) {
			// This should never happen
			DRMUtilities.logError(LOG_TAG, "Error while constructing revocation URL: " + e.getMessage(), e);
		}
	}

	public static byte[] fetchRevocationData() {
		try {
			final DataRequest req = new DataRequest("RevocationData", HttpMethod.GET, REVOCATION_URL, 0, false);
			final DataResult res = new DataResult(); 
			
			HttpDataRetriever.downloadInto(req, res);
			
			return res.data;
		} catch (DRMAgentException e) {
			// This clause comes before the general Exception clause, so the exception's own
			// DRMError passes through instead of being rewrapped as IO_HTTP_ERROR. It is
			// unchecked, since the method declares no throws.
			DRMUtilities.logError(LOG_TAG, "Error occurred while retrieving revocation data: " + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			DRMUtilities.logError(LOG_TAG, "Error occurred while retrieving revocation data: " + e.getMessage(), e);
			throw new DRMAgentException("Error occurred while retrieving revocation data: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
		}
	}
}
