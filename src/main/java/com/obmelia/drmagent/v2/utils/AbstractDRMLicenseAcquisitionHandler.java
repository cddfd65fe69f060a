package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class used to assist license acquisition. It provides common basic
 * functionality used by all DRM schemes supported by the DRMAgent. It is
 * advised that DRM-specific implementation extend from this class for their own
 * license acquisition process.
 *
 */
public abstract class AbstractDRMLicenseAcquisitionHandler implements DRMLicenseAcquisitionHandler {
	/**
	 * Logging tag passed to every DRMUtilities log call in this class and its subclasses.
	 */
	public static String TAG = "AbstractDRMLicenseAcquisitionHandler";

	protected DRMScheme mDRMScheme;
	protected DRMAgent mDRMAgent;
	
	/**
	 * Checked only before the request and after the download, so cancel() cannot interrupt a
	 * download already in progress.
	 */
	protected boolean mPendingActivationCancelled;
	
	protected DRMContent mDRMContent;
	
	protected URL mRiURL;

	/**
	 * Track if mPendingActivationCancelled was true or not.
	 */
	{
		mPendingActivationCancelled = false;
	}
	
	/**
	 * Both arguments are checked here, so the rest of the class never null-checks mDRMAgent or
	 * mDRMScheme.
	 */
	public AbstractDRMLicenseAcquisitionHandler(DRMAgent drmAgent, DRMScheme drmScheme) {
		
		DRMUtilities.requireNonNull("drmAgent", drmAgent);
		DRMUtilities.requireNonNull("drmScheme", drmScheme);
		
		mDRMAgent = drmAgent;
		mDRMScheme = drmScheme;
	}
	
	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler#getRequiredDRMScheme()
	 */
	@Override
	public final DRMScheme getRequiredDRMScheme() {
		return mDRMScheme;
	}
	
	/**
	 * This method is called when the license response is about to be installed.
	 */
	protected void installingLicense() {
	}
	
	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler#acquireLicense(com.obmelia.drmagent.v2.DRMContent, java.net.URL, java.lang.String)
	 */
	@Override
	public void acquireLicense(DRMContent content, URL url, String challenge) {
		
		// Rewrite the URL before sending the challenge
		
		URL licenseUrl;
		// Selects the request type handed to the URL rewriter and to addHeaders(). Null content
		// and PlayReady content both use PLAYREADY_LICENSE_ACQUISITION; every other scheme uses
		// WMDRM_LICENSE_ACQUISITION.
		HTTPConnectionHelper.RequestType requestType;
		
		// Defaults to PLAYREADY if content is null at the time of acquisition
		if (content == null) {
			requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
		} else {
			if (content.getDRMScheme() == DRMScheme.PLAYREADY) {
				requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
			} else {
				requestType = HTTPConnectionHelper.RequestType.WMDRM_LICENSE_ACQUISITION;
			}
		}
		
		// A URL set through setRightsIssuerURL() replaces the caller's URL, but it still goes
		// through rewriteURL().
		if (mRiURL != null) {
			licenseUrl = rewriteURL(requestType, mRiURL);
		} else {
			licenseUrl = rewriteURL(requestType, url);
		}
		
		DRMUtilities.logDebug(TAG, "Rights Acquisition URL: " + licenseUrl);
		DRMUtilities.logDebug(TAG, "Challenge: " + challenge);
		
		// Any exception not caught by the inner handlers, including one thrown by
		// processResponse(URL, MediaRetrievalException), ends up in error() here.
		try {
			
			// Properly initialize content reference for installEntitlement()
			setDRMContent(content);
			
			// Setup data retriever
			
			HttpDataRetriever.DataResult result = new HttpDataRetriever.DataResult();
			// The challenge is sent as a POST body, encoded with the platform default charset.
			HttpDataRetriever.DataRequest request = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.POST, licenseUrl, 0);
			request.streaming = false;
			request.body = challenge.getBytes();
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			addHeaders(licenseUrl, requestType, headers);
			
			// Headers added through addHeaders() take precedence over the
			// DRM-specific ones
			
			Map<String, List<String>> drmHeaders = retrieveDRMSpecificHeaders();
			// Order matters: the handler's own headers are written over the DRM-specific map, so
			// on a duplicate key addHeaders() wins.
			drmHeaders.putAll(headers);
			
			request.headers = drmHeaders;

			// If the request has been cancelled, break out
			
			if (isCancelled()) {
				DRMUtilities.logDebug(TAG, "Request cancelled, bailing out");
				cancelled();
				return;
			}
			
			// Request the license
			
			long requestStart = System.currentTimeMillis();
			
			// Time spent before this point is not included in the duration reported to
			// requestComplete().
			try {
				
				HttpDataRetriever.downloadInto(request, result);
				
				// A cancel made during the download discards the response, and nothing is
				// installed.
				if (isCancelled()) {
					DRMUtilities.logDebug(TAG, "Acquisition cancelled on user request, not evaluating response");
					cancelled();
					return;
				}
								
				// This is about to get installed
				
				installingLicense();
				
				// Call processResponse if the content wants to do something between
				// the download and DRMAgent.installEntitlement
				
				processResponse(result.data);
				
				// The response bytes are always installed as a PlayReady license response,
				// whatever requestType was chosen above.
				InstallEntitlementResponse entitlementResponse = mDRMAgent.installEntitlement(
						new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_LICENSE_RESPONSE, new ByteArrayInputStream(result.data)));
				
				DRMUtilities.logDebug(TAG, "Install entitlement response: " + entitlementResponse.getInstallEntitlementResponseType());
				
				// Response types other than SUCCESS and LICENSE_ACKNOWLEDGEMENT_REQUESTED skip
				// licenseInstalled(), but requestComplete() is still called.
				switch (entitlementResponse.getInstallEntitlementResponseType()) {
				
				// Need to acknowledge license ? Send an acknowledgement back to the server,
				// then report the license as installed.
				
				case LICENSE_ACKNOWLEDGEMENT_REQUESTED: {
					// The missing break is deliberate: after the acknowledgement step, execution
					// falls into SUCCESS, so licenseInstalled() is reported as well.
					String acknowledgementMessage = new String(entitlementResponse.getInstallEntitlementResponseBuffer());
					licenseAcknowledgementRequested(licenseUrl, acknowledgementMessage);
				}
				
				case SUCCESS:
					licenseInstalled();
					break;
					
				default:
					break;
				
				}
				
				// Completion notification
				
				requestComplete(System.currentTimeMillis() - requestStart, 200 /* HTTP_OK */);
				
			} catch (MediaRetrievalException mre) {
				
				DRMUtilities.logError(TAG, "Error while retrieving license: " + mre.getMessage(), mre);
				
				// HTTP-level failures are handed to the overridable hook, and requestComplete() is
				// not called.
				processResponse(licenseUrl, mre);
			} catch (IOException e) {
				
				// Just pass along
				
				error(e.getMessage(), e);
				return;
			}
			
		} catch (Exception e) {
			
			DRMUtilities.logError(TAG, "Error occurred: " + e.getMessage(), e);
			
			error(e.getMessage(), e);
			return;
		}
	}

	/**
	 * Headers specific to the DRM scheme. Entries set by
	 * {@link AbstractDRMLicenseAcquisitionHandler#addHeaders(URL, com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType, Map)}
	 * are added to the returned map and override its entries.
	 *
	 * @return headers to setup in the client.
	 */
	protected Map<String, List<String>> retrieveDRMSpecificHeaders() {
		// The default is an immutable empty map, and acquireLicense() calls putAll on whatever
		// this returns. Overrides should return a mutable map.
		return Collections.emptyMap();
	}
	
	/**
	 * Method called when license acknowledgement is requested by the license respond i.e.
	 *
	 * <InstallEntitlementResponseType>LICENSE_ACKNOWLEDGEMENT_REQUESTED</InstallEntitlementResponseType>
	 *
	 * When invoked, it allows the implementor to handle the acknowledgement themselves if needed. The acknowledgement
	 * needs to be sent to server but this method is responsible for doing it.
	 *
	 * @param laURL
	 *            URL used to acquire a license.
	 * @param ackMessage
	 *            the license acknowledgement message.
	 */
	protected void licenseAcknowledgementRequested(URL laURL, String ackMessage) {
	}

	/**
	 * Method being invoked when the license acknowledgement completes successfully on the server side.
	 */
	protected void licenseAcknowledged()
	{
	}

	/**
	 * Make the implementor aware of the DRM content
	 *
	 * @param drmContent
	 */
	private void setDRMContent(DRMContent drmContent)
	{
		// Stored so that subclasses can re-issue a challenge later, as the PlayReady error retry
		// does.
		mDRMContent = drmContent;
	}

	/**
	 * Performs URL rewriting.
	 *
	 * @param requestType type of request.
	 * @param url URL to rewrite
	 *
	 * @return A rewritten URL if needed or the URL specified when no HTTPConnectionHelper is registered.
	 */
	protected URL rewriteURL(HTTPConnectionHelper.RequestType requestType, URL url) {
		
		// Rewriting happens only when a global connection helper is registered; otherwise the URL
		// is returned unchanged.
		final HTTPConnectionHelper helper = DRMUtilities.connectionHelper;
		if (helper != null) {
			return helper.rewriteURL(requestType, url);
		}
		
		return url;
	}

	/**
	 * Allows for adding headers before the request is sent.
	 *
	 * @param requestType the request type.
	 * @param url the URL
	 * @param headers the header map to add entries to.
	 */
	protected void addHeaders(URL url, HTTPConnectionHelper.RequestType requestType, Map<String, List<String>> headers) {
		// Do nothing by default
	}

	/**
	 * Method called when a license response has been obtained from the server
	 * side. When invoked, it allows the implementor to react before the license
	 * will get installed on the device.
	 *
	 * @param licenseResponse
	 *            the license response returned by the server.
	 */
	protected void processResponse(byte[] licenseResponse) {
	}

	/**
	 * Method called when retrieving the license from the server failed. The
	 * default implementation does nothing.
	 *
	 * @param laURL
	 *            URL used to acquire a license.
	 * @param ex
	 *            the media retrieval exception thrown by the internals.
	 */
	public void processResponse(URL laURL, MediaRetrievalException ex) {
	}

	/**
	 * @return true if this request has been cancelled by the user.
	 */
	protected boolean isCancelled() {
		// The flag is never reset, so once cancel() is called every later request on this instance
		// bails out.
		return mPendingActivationCancelled;
	}

	/**
	 * Invoked when the request was cancelled (using
	 * {@link AbstractDRMLicenseAcquisitionHandler#cancel()}) and the process bails out.
	 */
	protected void cancelled() {
	}

	/**
	 * Cancels the current request.
	 */
	protected void cancel() {
		// Takes effect at the next isCancelled() check; it does not abort I/O already under way.
		mPendingActivationCancelled = true;
	}

	/**
	 * Method called once the license response has been installed.
	 *
	 */
	public void licenseInstalled() {
		// Do nothing
	}

	/**
	 * Error reporting method. When invoked, it allows the implementor to
	 * indicate an error during the rights acquisition process.
	 *
	 * @param message
	 *            a human-readable message describing the error that occurred.
	 * @param e
	 *            the associated exception.
	 */
	protected void error(String message, Exception e) {
		// A null exception is allowed and produces the generic message.
		if (e != null) {
			DRMUtilities.logError(TAG, "Error occurred during license acquisition: " + e.getMessage(), e);
		} else {
			DRMUtilities.logError(TAG, "Error occurred during license acquisition");
		}
	}

	/**
	 * Method called once the request completes successfully. When invoked, it allows the implementor generate statistics.
	 *
	 * @param executionMilliseconds
	 *            time in milliseconds it took to execute the request.
	 * @param statusCode
	 *            the HTTP status code associated to the request.
	 */
	protected void requestComplete(long executionMilliseconds, int statusCode) {
		new StringBuilder("License acquisition request completed with status ").append(statusCode).append(" (").append(executionMilliseconds).append("ms)");
	}
	
	/**
	 * Sets an alternate Rights Issuer URL, used instead of the URL passed to acquireLicense().
	 *
	 * @param riURL the alternate URL to use.
	 */
	public void setRightsIssuerURL(URL riURL) {
		mRiURL = riURL;
	}
}
