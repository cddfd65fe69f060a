package com.ixletor.vstb.rights.request;

import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.impl.location.Task;
import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.cache3.ContentCacheStore;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.CustomDrmParamListener;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A rights acquisition task object. This wrapper object is created by the RightsObjectQueue to be executed by
 * the RightsObjectQueue.
 */
public class RightsObjectRequest implements Task, CustomDrmParamListener, ActionHandler {

	//the request and its params and metadata
	private final RightsObjectRequestData requestData;
	//the listener to notify upon completion of the request
	private final RightsObjectListener listener;
	//the DRM params sent along with the request
	private final HashMap<String, String> drmParams;
	//The upward reference to the queue itself so it can boot the next element
	private final RightsObjectQueue queue;

	private volatile Cancellable cancellable = null;
	private volatile boolean cancelled = false;

	private static final String[] strings;

	private static final String logTag = RightsObjectRequest.class.getSimpleName();

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[15];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/*
	 * Decodes a string stored in its XOR form.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 36;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * The RightsObjectRequest constructor, used by the RightsObjectQueue to initiate with the provided data.
	 * 
	 * @param requestDataIn
	 *            - the request's params containing the content ID, applicable drmParams, and other useful
	 *            metadata
	 * @param queueIn
	 *            - the RightsObjectQueue (singular object instance)
	 * @param listenerIn
	 *            - the initiated listener to update upon completion of a response
	 */
	public RightsObjectRequest(
			RightsObjectRequestData requestDataIn,
			RightsObjectQueue queueIn,
			RightsObjectListener listenerIn
	) {
		super();
		this.requestData = requestDataIn;
		this.queue = queueIn;
		this.listener = listenerIn;

		this.drmParams = new HashMap<String, String>(); //Instantiate self's params
	}

	/**
	 * The core starting point of the RightsObjectRequest. Custom DRM params are requested first if a
	 * param retriever is set, otherwise the request is delivered right away.
	 */
	@Override
	public void run() {
		if (cancelled) {
			return;
		}

		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
				strings[11] + requestData, Thread.currentThread());

		/* 	
		 * If a param retriever has been set, request the custom drmParams from it.
		 * Upon completion onParamRetrievalSucceeded() will be invoked.
		*/
		if (RequestManager.getParamRetriever() != null) {
			RequestManager.getParamRetriever().getCustomDrmParamsAsync(requestData, this);
			if (RightsQueueState.busy == 0) {
				return;
			}
		}

		/* 
		 * If the Application has no param retriever,
		 * proceed to delivery of the request.
		 */
		requestDelivery();
	}

	/*
	 * -------------------------
	 * Application SDK callbacks
	 * -------------------------
	 * Success or Failure callback of Application SDK
	 * to retrieve custom parameters related to the license request.
	 */

	/**
	 * Called when the custom DRM params could not be retrieved; the request is failed.
	 * 
	 * @param error
	 *            The error that occurred while retrieving the custom params.
	 * @param request
	 *            The request that was being used for getting the custom parameters.
	 * 
	 */
	@Override
	public void onParamRetrievalFailed(QPError error, RightsObjectRequestData request) {
		queue.failRequest(requestData, error, listener);
	}

	/**
	 * Called when the custom DRM params were retrieved; they are added to the request before delivery.
	 * 
	 * @param params
	 *            A Map containing the custom params.
	 * @param request
	 *            The request that was being used for getting the custom parameters.
	 * 
	 */
	@Override
	public void onParamRetrievalSucceeded(HashMap<String, String> params, RightsObjectRequestData request) {
		drmParams.putAll(params);
		//Now that the drmParams have been set, proceed with the rest of the request
		requestDelivery();
	}

	/*
	 * -------------------------
	 * Core request behaviour
	 * -------------------------
	 * Requests a license from the content server.
	 */
	private void requestDelivery() {
		if (LibraryService.isStopped() || cancelled) {
			return;
		}

		int delivery = requestData.getDelivery();
		if (delivery == 1) {
			cancellable = RequestManager.getInstance().fetch(requestData,
					requestData,
					drmParams,
					this,
					strings[0]);
			if (RightsQueueState.busy == 0) {
				return;
			}
		}
		if (delivery == 5) {
			cancellable = RequestManager.getInstance().fetchBackground(
					requestData,
					requestData,
					drmParams,
					this,
					strings[0]);
		}
	}

	/*
	 * Adds the received token to the drmParams and delivers the request again.
	 */
	private void applyToken(String token) {
		drmParams.put(strings[3], token);
		//Now that the drmParams have been set, proceed with the rest of the request
		requestDelivery();
	}

	/*
	 * -------------------------
	 * Request Callbacks Section
	 * -------------------------
	 */

	@Override
	public void onActionError(int request, QPError error, Object reference) {
		//Forward to requester upon failure.
		queue.failRequest(requestData, error, this.listener);
	}

	@Override
	public void onActionFailed(int request, ContentResponse result, Object reference) {
		// A 301 response carries a token to retry with
		if (result.getId() == 301) {
			handleTokenResponse(result, reference);
			if (RightsQueueState.busy == 0) {
				return;
			}
		}

		handleError(result, reference);
	}

	/**
	 * Upon deciding that the request failed, this method is invoked.
	 */
	private void handleError(ContentResponse result, Object reference) {
		int errorId = 2001;
		switch (result.getId()) {
			case 2:
			case 6:
			case 306:
				errorId = (requestData.getDelivery() == 1) ? 1302 : 1501;
				break;
			case 519:
				errorId = (requestData.getDelivery() == 1) ? 1317 : 1547;
				break;
			case 520:
				errorId = 2005;
				break;
			default:
				break;
		}
		if (RightsQueueState.busy != 0 && errorId != 2001) {
			errorId = 2005;
		}
		QPError error = QPErrorFactory.getQPErrorFromCode(errorId,
				strings[13] + reference
						+ strings[14] + result.getDecodedKey() + "");
		error.setErrorMessage(error.getErrorMessage() + strings[12] + result.getId() + "");

		//Release the memory and trigger the callback before termination.
		result.release();
		queue.failRequest(requestData, error, this.listener);
	}

	/**
	 * Parses the token response and retries the request with the received token.
	 */
	private void handleTokenResponse(ContentResponse result, Object reference) {
		try {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[5]);
			String response = result.getString(strings[9]);
			if (response == null) {
				response = result.getString(strings[6]);
			}

			result.release(); //Release the data and free up some memory

			RightsQueueState.getInstance().storeToken(response);
			String decoded = RightsQueueState.getInstance().decodeToken(response);
			LibraryLogger.log(logTag,
					LibraryLogger.SecurityLevel.HIGH,
					strings[4] + decoded);

			//Obtain the JSON parsed response if possible. If not skip to where an error occurs.
			String streamingToken;
			JSONObject jsonResult = new JSONObject(decoded);
			streamingToken = jsonResult.getString(strings[9]);

			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
					strings[8] + decoded);

			applyToken(streamingToken);
		} catch (Exception ex) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
					strings[7], ex);
			//Handle the returned response
			handleError(result, reference);
		}
	}

	@Override
	public void onActionSucceeded(int request, ContentResponse result, Object reference) {
		String body = result.getLabel();
		if (body != null) {
			MediaAsset asset = RightsQueueState.getInstance().buildAsset(body, requestData);
			asset.setFormat(requestData.getCategoryContextPath());

			//If the requester wants the asset recorded, do so from here.
			if (listener.shouldRecordAsset()) {
				AuthManager.getInstance().recordAsset(asset);
			}

			//Save an updated Content Item
			JSONObject json = result.getJson();
			JSONObject item = json.optJSONObject(strings[2]);
			if (item != null) {
				try {
					ContentItem contentItem = CategoryItemParser
							.parseContentItem(item, new String[] { requestData.getCategoryContextPath() });
					contentItem.setDuration(asset.getLengthMs());
					if (contentItem.getEncodings().isEmpty() && asset != null) {
						ContentEncoding encoding = new ContentEncoding();
						encoding.setContentUrl(asset.getLicenseUrl());
						encoding.setDelivery(asset.getType());
						encoding.setNetwork(asset.getGenre());
						encoding.setContentSize(asset.getEndTime());
						encoding.setEncodingId(asset.getBitrate());
						encoding.setTransactionId(asset.getDuration());
						encoding.setDrmRightsProperties(asset);
						contentItem.addEncoding(encoding);
					}
					ContentCacheStore.getInstance().save(contentItem);
				} catch (Exception e) {
					LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
							strings[1], e);
				}
			}

			RightsQueueState.getInstance().storeToken(body);

			//Forward the result to requester's listenerIn upon success
			queue.completeRequest(requestData, listener, asset);
			if (RightsQueueState.busy != 0) {
				queue.failRequest(requestData, QPErrorFactory.getQPErrorFromCode(2001), this.listener);
			}
		} else { //Upon encountering no body, fail.
			queue.failRequest(requestData, QPErrorFactory.getQPErrorFromCode(2001), this.listener);
		}
		result.release();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof RightsObjectRequest) {
				boolean contentIdsMatch = ((RightsObjectRequest) o).requestData.getContentId() == this.requestData
						.getContentId();
				boolean editingListeners = (((RightsObjectRequest) o).getListener() == this.listener);
				if (contentIdsMatch && editingListeners) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			//Treated as not equal
		}
		return false;
	}

	/**
	 * Returns the hash code of the content ID.
	 */
	@Override
	public int hashCode() {
		return (new Long(requestData.getContentId())).hashCode();
	}

	/**
	 * Retrieve the listener associated with this request.
	 * 
	 * @return the listener
	 */
	public RightsObjectListener getListener() {
		return listener;
	}

	/**
	 * Stop the request
	 */
	@Override
	public void cancel() {
		cancelled = true;

		if (cancellable != null) {
			cancellable.cancel();
			return;
		}
	}

	/**
	 * Description of this request
	 */
	@Override
	public String describe() {
		return getClass().getSimpleName() + strings[10]
				+ requestData.getContentId();
	}
}
