package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to assist PlayReady domain activation. It provides common basic functionality used for PlayReady domain
 * activation. It is advised that PlayReady-specific implementation extends this class for their own PlayReady domain
 * activation process.
 *
 */
public class PlayReadyDRMJoinDomainHandler {
	/**
	 * Logging tag used by every log call in this handler.
	 */
	public static String TAG = "PlayReadyDRMJoinDomainHandler";

	/**
	 * Headers sent with every join-domain POST, alongside the SOAP action for the join.
	 */
	public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";
	public static final String SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain";
	public static final String SOAP_ACTION_LEAVE_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain";
	public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";
	public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";
	
	/**
	 * The {@link com.obmelia.drmagent.v2.DRMAgent} instance linked with this handler.
	 */
	protected DRMAgent mDRMAgent;

	/**
	 * Track if mPendingActivationCancelled was true or not.
	 */
	protected boolean mPendingActivationCancelled = false;

	/**
	 * Creates the handler with the default {@link DRMAgent} instance
	 */
	public PlayReadyDRMJoinDomainHandler() {
		// Uses the factory's shared DRMAgent instance.
		this(DRMAgent.DRMAgentFactory.getInstance());
	}
	
	/**
	 * Creates the handler with the specified {@link DRMAgent} instance
	 */
	public PlayReadyDRMJoinDomainHandler(DRMAgent drmAgent) {
		
		// Rejects a null agent, so joinDomain() can use mDRMAgent without checking.
		DRMUtilities.requireNonNull("drmAgent", drmAgent);
		
		mDRMAgent = drmAgent;
	}

	/**
	 * Initiate the domain activation process.
	 *
	 * @param domainControllerUrl - the domain controller URL
	 * @param joinDomainChallenge - the join domain challenge
	 */
	public void joinDomain(URL domainControllerUrl, String joinDomainChallenge) {

		// Rewrite the URL before sending the challenge
		URL rewritenDomainControllerUrl = rewriteURL(HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN, domainControllerUrl);
		DRMUtilities.logDebug(TAG, "Domain Controller URL: " + rewritenDomainControllerUrl);
		DRMUtilities.logDebug(TAG, "Join Domain Challenge: " + joinDomainChallenge);

		try {
			// Setup data retriever
			HttpDataRetriever.DataResult result = new HttpDataRetriever.DataResult();
			HttpDataRetriever.DataRequest request = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.POST, rewritenDomainControllerUrl, 0);
			request.streaming = false;

			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			// A fresh map is built each time; rewriteURL() is the only extension point here, and
			// there is no addHeaders() hook.
			headers.put(CONTENT_TYPE_SOAP_HEADER_NAME, Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));
			headers.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE));

			request.headers = headers;
			// The challenge is encoded with the platform default charset.
			request.body = joinDomainChallenge.getBytes();

			// If the request has been cancelled, break out
			if (isCancelled()) {
				DRMUtilities.logDebug(TAG, "Request cancelled, bailing out");
				cancelled();
				return;
			}

			// Request the domain activation ticket
			try {
				// A cancel made during the download is noticed only after this call returns.
				HttpDataRetriever.downloadInto(request, result);

				if (isCancelled()) {
					DRMUtilities.logDebug(TAG, "Join Domain cancelled on user request, not evaluating response");
					cancelled();
					return;
				}

				// Call processResponse for any additional operations to be performed.
				processResponse(result.data);

				// The response is installed as a join-domain response. The result returned by
				// installEntitlement is not examined, so joinDomainInstalled() runs whenever no
				// exception is thrown.
				mDRMAgent.installEntitlement(new InstallEntitlementRequest(
						InstallEntitlementRequest.InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE, new ByteArrayInputStream(result.data)));

				// Completion notification
				joinDomainInstalled();

			} catch (Exception ex) {
				// Just pass along
				DRMUtilities.logError(TAG, ex.getMessage(), ex);
				// Failures in the download, in processResponse() or in the install are logged here
				// and again inside error().
				error(ex.getMessage(), ex);
				return;
			}

		} catch (Exception ex) {
			DRMUtilities.logError(TAG, ex.getMessage(), ex);
			error(ex.getMessage(), ex);
			return;
		}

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

		final HTTPConnectionHelper helper = DRMUtilities.connectionHelper;
		if (helper != null) {
			return helper.rewriteURL(requestType, url);
		}

		return url;
	}

	/**
	 * Invoked when the request was cancelled (using
	 * {@link PlayReadyDRMJoinDomainHandler#cancel()}) and the process bails out.
	 */
	protected void cancelled() {
	}

	/**   
	 * Cancels the current request.
	 */
	protected void cancel() {
		// Never reset, so the handler stays cancelled for every later call.
		mPendingActivationCancelled = true;
	}

	/**
	 * @return true if this request has been cancelled by the user.
	 */
    protected boolean isCancelled() {
    	return mPendingActivationCancelled;
    }


	/**
	 * Method called when a join domain response has been obtained from the server
	 * side. When invoked, it allows the implementor to react before the response will get processed.
	 *
	 */
	protected void processResponse(byte[] joinDomainResponseBuffer) {
	}

	/**
	 * Method called when a join domain response has been obtained from the server
	 * side. When invoked, it allows the implementor to react after the join domain
	 * ticket is installed.
	 *
	 */
	protected void joinDomainInstalled() {
		// Do nothing
	}

	/**
	 * Error reporting method. When invoked, it allows the implementor to
	 * indicate an error during the domain activation process.
	 *
	 * @param message
	 *            a human-readable message describing the error that occurred.
	 * @param e
	 *            the associated exception.
	 */
	protected void error(String message, Exception e) {
		// A null exception is allowed and produces the generic message.
		if ( e != null) {
			DRMUtilities.logError(TAG, "Error occurred during join domain: " + e.getMessage(), e);
		} else {
			DRMUtilities.logError(TAG, "Error occurred during join domain");
		}
	}
	
}
