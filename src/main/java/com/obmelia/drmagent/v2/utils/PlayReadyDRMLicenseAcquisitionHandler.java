package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to assist PlayReady license acquisition. It provides common basic
 * functionality used for PlayReady license acquisition. It is advised that
 * PlayReady-specific implementation extends this class for their own PlayReady
 * license acquisition process.
 * 
 */
public class PlayReadyDRMLicenseAcquisitionHandler extends AbstractDRMLicenseAcquisitionHandler {

	/**
	 * Header values for PlayReady license acquisition and acknowledgement POSTs.
	 */
	public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";
	public static final String SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";
	public static final String SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense";
	public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";
	public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";

	/**
	 * Defaults to false, so the acknowledgement runs on the thread that called acquireLicense().
	 */
	private boolean acknowledgeLicenseAsynchronously = false;
	
	public PlayReadyDRMLicenseAcquisitionHandler(DRMAgent drmAgent) {
		super(drmAgent, DRMScheme.PLAYREADY);
	}

	/**
	 * Initializes the rights acquisition process with the default {@link DRMAgent} instance
	 */
	public PlayReadyDRMLicenseAcquisitionHandler() {
		this(DRMAgent.DRMAgentFactory.getInstance());
	}

	@Override
	protected Map<String, List<String>> retrieveDRMSpecificHeaders() {
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		// Returns a new mutable map, which acquireLicense() then overlays with the addHeaders()
		// entries.
		headers.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE));
		headers.put(CONTENT_TYPE_SOAP_HEADER_NAME, Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));
		return headers;
	}

	/**
	 * Tells if the acknowledgement to the license acquisition request
	 * should be performed synchronously (false) or asynchronously (true).
	 *
	 * @return true if acknowledgement is performed asynchronously or false
	 * 			if acknowledgement is performed synchronously
	 */
	public boolean isAcknowledgeLicenseAsynchronously() {
		return acknowledgeLicenseAsynchronously;
	}

	/**
	 * Specifies how the acknowledgement to the license acquisition request
	 * should be performed.
	 *
	 * @param acknowledgeLicenseAsynchronously true for asynchronous or
	 * 											false for synchronous behavior
	 */
	public void setAcknowledgeLicenseAsynchronously(boolean acknowledgeLicenseAsynchronously) {
		this.acknowledgeLicenseAsynchronously = acknowledgeLicenseAsynchronously;
	}

	/**
	 * Method used to process PlayReady error details if any are specified by the server.
	 *
	 * @param soapError
	 *            the PlayReady error data retrieved from the server.
	 */
	protected void processError(PlayReadySoapError soapError) {

		if (soapError != null) {
			String faultCode = soapError.getFaultCode();
			String faultString = soapError.getFaultString();
			String faultActor = soapError.getFaultActor();
			String statusCode = soapError.getStatusCode();
			String serviceId = soapError.getServiceId();
			String customData = soapError.getCustomData();
			String redirectUrl = soapError.getRedirectUrl();

			DRMUtilities.logError(TAG, "Received PlayReady Soap Error: ");
			DRMUtilities.logError(TAG, "    FaultCode: " + faultCode);
			DRMUtilities.logError(TAG, "    FaultString: " + faultString);
			DRMUtilities.logError(TAG, "    FaultActor: " + faultActor);
			DRMUtilities.logError(TAG, "    StatusCode: " + statusCode);
			DRMUtilities.logError(TAG, "    ServiceId: " + serviceId);
			DRMUtilities.logError(TAG, "    CustomData: " + customData);
			DRMUtilities.logError(TAG, "    RedirectUrl: " + redirectUrl);
		}
	}

	/**
	 * Error processing method. When invoked, the implementor has a chance to
	 * deal with the error that occurred
	 *
	 * @param laURL
	 *            URL used to acquire a license.
	 * @param mre
	 *            the media retrieval exception containing information about the error
	 */
	@Override
	public void processResponse(URL laURL, MediaRetrievalException mre) {
		// Only HTTP 500 responses are read as SOAP faults; every other status rethrows the
		// exception to acquireLicense()'s outer catch.
		if (mre.getHttpStatusCode() == 500) { // Handle SOAP errors only
			String content = new String(mre.getContent());
			PlayReadySoapError soapError = new PlayReadySoapError(content);

			processError(soapError);

			// Only these two server status codes lead to a join-domain attempt followed by a retry
			// of the license request.
			if (soapError.getStatusCode() != null
					&& (soapError.getStatusCode().equals("0x8004c605") || soapError.getStatusCode().equals("0x8004c606"))) {
				DRMUtilities.logDebug(TAG, "License response contains error: " + soapError.getStatusCode());
				// The SOAP fault body itself is passed as the join-domain challenge, with no
				// custom data.
				if (joinDomainRequired(mre.getContent(), null)) {
					// The retry depends on mDRMContent, which acquireLicense() set before sending.
					// It recurses into acquireLicense(), and repeats as long as the server keeps
					// answering with these codes and the join keeps succeeding.
					String challenge = mDRMContent.retrieveChallenge(mDRMContent.getDRMScheme());
					acquireLicense(mDRMContent, laURL, challenge);
				}
			}
		} else {
			DRMUtilities.logError(TAG, "Not handling error code " + mre.getHttpStatusCode() + " - simply re-throwing exception: " + mre.getMessage(), mre);
			throw mre;
		}
	}

	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.utils.AbstractDRMLicenseAcquisitionHandler#licenseAcknowledgementRequested(java.net.URL, java.lang.String)
	 */
	@Override
	protected void licenseAcknowledgementRequested(final URL laURL, final String ackMessage) {

		// The acknowledgement is posted on a new thread when acknowledgeLicenseAsynchronously
		// is set, otherwise on the calling thread.

		Runnable acknowledgment = new Runnable() {

			@Override
			public void run() {

				// The acknowledgement goes to the license URL after a second rewrite, this time
				// with the acknowledgement request type.
				URL acknowledgementURL = rewriteURL(HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT, laURL);
				DRMUtilities.logDebug(TAG, "License Acknowledgement URL: " + acknowledgementURL);
				DRMUtilities.logDebug(TAG, "License Acknowledgement Message: " + ackMessage);

				try {
					// Setup data retriever
					HttpDataRetriever.DataResult result = new HttpDataRetriever.DataResult();
					HttpDataRetriever.DataRequest request = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.POST, acknowledgementURL, 0);
					request.streaming = false;

					Map<String, List<String>> headers = new HashMap<String, List<String>>();
					headers.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE));
					headers.put(CONTENT_TYPE_SOAP_HEADER_NAME,
							Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));

					request.headers = headers;
					// The acknowledgement text is encoded with the platform default charset.
					request.body = ackMessage.getBytes();

					// If the request has been cancelled, break out

					if (isCancelled()) {
						DRMUtilities.logDebug(TAG, "Request cancelled, bailing out");
						// Unlike the other cancellation paths, a cancel seen before sending
						// returns without calling cancelled().
						return;
					}

					// Send the acknowledgement
					try {

						HttpDataRetriever.downloadInto(request, result);

						if (isCancelled()) {
							DRMUtilities.logDebug(TAG, "Acknowledgement request cancelled on user request, not evaluating response");
							cancelled();
							return;
						}

						// Completion notification
						licenseAcknowledged();

					} catch (Exception e) {

						DRMUtilities.logError(TAG, e.getMessage(), e);

						error(e.getMessage(), e);
						return;
					}

				} catch (Exception e) {

					DRMUtilities.logError(TAG, e.getMessage(), e);

					error(e.getMessage(), e);
					return;
				}
			}
		};

		// In asynchronous mode, acquireLicense() reports licenseInstalled() and requestComplete()
		// before the acknowledgement finishes, and the callbacks may run on another thread.
		if (acknowledgeLicenseAsynchronously) {
			new Thread(acknowledgment).start();
		} else {
			acknowledgment.run();
		}
	}

	/**
	 * Tells if need to join a domain.
	 *
	 * @param challenge the challenge that will be sent to join the domain
	 * @param customData custom data that needs to be associated.
	 *
	 * @return true if you should join a domain.
	 */
	protected boolean joinDomainRequired(byte[] challenge, String customData) {
		boolean result = false;

		DRMUtilities.logDebug(TAG, "Hit Join Domain required with customData = " + customData);

		try {
			// Any failure in building or running the join is reported through error() and treated
			// as not joined.
			JoinDomainRequest joinDomainRequest = new JoinDomainRequest(challenge);
			joinDomainRequest.setCustomData(customData);

			result = mDRMAgent.joinDomain(joinDomainRequest);

		} catch (Exception e) {
			DRMUtilities.logError(TAG, e.getMessage(), e);
			error(e.getMessage(), e);
			result = false;
		}

		return result;
	}
}
