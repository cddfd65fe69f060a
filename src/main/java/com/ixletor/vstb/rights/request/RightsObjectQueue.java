package com.ixletor.vstb.rights.request;

import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.ArrayList;

/**
 * The request queue for rights acquisition requests. <br>
 * <br>
 * These requests are serialized - only one request is run at a time, the next one is started once the
 * current one has completed or failed.
 */
public class RightsObjectQueue {

	private static final String logTag = RightsObjectQueue.class.getSimpleName();

	private static final String[] strings;

	private static RightsObjectQueue instance = null;

	//A list of all pending rights requests.
	private ArrayList<RightsObjectRequest> pending = new ArrayList<RightsObjectRequest>();

	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] decoded = new String[7];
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
					key = 71;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 71;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * The singleton getter for the RightsObjectQueue.
	 * 
	 * @return the RightsObjectQueue.
	 */
	public synchronized static RightsObjectQueue getInstance() {
		if (instance == null) {
			instance = new RightsObjectQueue();
		}
		return instance;
	}

	//The private constructor
	private RightsObjectQueue() {
	}

	/**
	 * Pushes a request to the end of the queue to be executed. If the queue was empty prior to the addition
	 * of this request, the request is executed upon entry by this manager. If the queue has >=1 request, the
	 * added request will simply wait for the current request to be completed before initiating.
	 * 
	 * @param requestData
	 *            - the request's params containing the content ID, applicable drmParams, and other useful
	 *            metadata
	 * @param listenerInit
	 *            - the instantiated listener callback to be booted upon return from this queue
	 * @return an instantiation of the RightsObjectRequest that was created so custom handling CAN be controlled
	 *         by the Requester, if need be
	 */
	public Cancellable enqueue(
			RightsObjectRequestData requestData,
			RightsObjectListener listenerInit
	) {
		final int fTerrible = RightsQueueState.busy;
		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[3] + requestData + strings[2] + listenerInit + "");
		boolean empty;
		RightsObjectRequest request;
		synchronized (this) { //Synchronized to ensure no duplicate requests or runs occur.
			empty = pending.isEmpty();
			request = new RightsObjectRequest(requestData, this, listenerInit);
			//If the request has not already been submitted.
			if (pending.contains(request) == false) {
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
						strings[6] + requestData.getContentId() + strings[1]);
				pending.add(request); //Push this request to the end of the queue for processing
				if (fTerrible != 0) {
					BaseRequest.flag = !BaseRequest.flag;
					LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
							strings[4] + requestData.getContentId() + strings[5]);
				}
			} else {
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
						strings[4] + requestData.getContentId() + strings[5]);
			}
		}

		//If the queue was pristine prior to the manual submission, book the request. If there were already
		//requests that existed, once the first terminates, the first will trigger the 2nd and so on.
		if (empty) {
			processNext();
		}
		return request;
	}

	/**
	 * Called internally to execute the next waiting rights request. It will remain in the queue until it has
	 * been executed and its data returned.
	 */
	public void processNext() {
		//If there is work to be done
		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[0]);
		RightsObjectRequest req = null;
		synchronized (this) { //This is to ensure no duplicate request fires occur.
			if (pending.isEmpty() == false) {
				req = pending.get(0); //Obtain the current rights request
			}
		}
		//Run the request upon returning from the synchronized block to ensure no intertwining occurs.
		if (req != null) {
			req.run();
		}
	}

	/**
	 * If a request's task failed, this method is invoked. The listener is notified of the error, and
	 * the request is removed from the queue so others behind it have their chance.
	 * 
	 * @param req
	 *            - the failing request.
	 * @param errorO
	 *            - the failure's corresponding QPError.
	 * @param listenerIn
	 *            - the related user callback listener to alert upon completion.
	 */
	void failRequest(RightsObjectRequestData req, QPError errorO, RightsObjectListener listenerIn) {
		listenerIn.onRightsObjectFailed(req, errorO);
		removeHead();
		//Boot the next request if possible
		processNext();
	}

	/**
	 * If a request's task succeeded, this method is invoked. The listener is notified of the completion alongside
	 * the result of the request, and the request is removed from the queue so others behind it have a chance.
	 * 
	 * @param req
	 *            - the completed request.
	 * @param listenerIn
	 *            - the related user callback listener to alert upon completion.
	 * @param result
	 *            - the resultant asset
	 */
	void completeRequest(RightsObjectRequestData req, RightsObjectListener listenerIn, MediaAsset result) {
		listenerIn.onRightsObjectLoaded(req, result);

		removeHead();
		//Boot the next request
		processNext();
	}

	/*
	 * Internal removal method to ensure synchronization
	 */
	private void removeHead() {
		synchronized (this) {
			if (pending.isEmpty() == false) {
				pending.remove(0);
			}
		}
	}

}
