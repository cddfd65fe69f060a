package com.ixletor.vstb.device;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.impl.location.RequestWorker;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.tracking.TrackingEvent;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.NetworkManager;
import com.ixletor.vstb.hidden.internal.OpenVideoRequestParamRetriever;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.hidden.internal.SharedOpenVideoActionListener;
import com.ixletor.vstb.favorites.request.RequestFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A network request manager. It manages the request queue and the request workers.
 */
public class RequestManager implements NetworkManager.NetworkListener {
	private static final String[] strings;
	private static final String tag;

	private RequestQueue queue;
	private RequestWorker primaryWorker;
	private RequestWorker secondaryWorker;

	private String sessionId;
	private long lastSessionTime;
	
	/**
	 * A singleton
	 */
	private static RequestManager instance = null;
	
	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}
	
	private RequestManager() {
		// Registers for network updates
		ConnectivityRegistry.getInstance().addListener(this);
		
		queue = new RequestQueue();
		
		primaryWorker = new RequestWorker(strings[4]);
		primaryWorker.start();
		
		// Background requests
		secondaryWorker = new RequestWorker(strings[3]);
		secondaryWorker.start();
	}
	
	private static OpenVideoRequestParamRetriever paramRetriever;
	
	
	public static void setParamRetriever(OpenVideoRequestParamRetriever r) {
		paramRetriever = r;
	}
	
	public static OpenVideoRequestParamRetriever getParamRetriever() {
		return paramRetriever;
	}

	/**
	 * Enqueue a new HTTP request on the primary worker
	 * @param req The request to enqueue
	 */
	public void enqueueRequest(HttpRequestTask req) {
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[9] + req.describe() + "");

		primaryWorker.add(req);
	}
	
	/**
	 * Remove the given request from the queue's primary worker.
	 */
	public void removeRequest(HttpRequestTask req) {
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[8] + req.describe() + "");

		primaryWorker.remove(req);
	}
	
	/**
	 * Starts processing the request queue, unless the service is stopped or
	 * the queue is already active
	 */
	public synchronized void start() {
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[13]);
		if (LibraryService.isStopped()) {
			LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[12]);
			return;
		}
		if (RequestState.state != 1 && queue != null) {
			RequestState.state = 1;
			queue.startProcessing();
			
			if (flag == 0) {
				return;
			}
		}
		
		
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[14]);
	}
	
	/**
	 * Stops processing requests from this request manager
	 */
	public synchronized void shutdown() {
		
		instance = null;
		RequestState.state = RequestState.STATE_STOPPED;
		
		primaryWorker.quit();
		primaryWorker = null;
		
		secondaryWorker.quit();
		secondaryWorker = null;
		
		queue.cancel();
		queue = null;
	}

	/**
	 * Makes a request to the API. Caches the request if caching is true
	 * @param requestId The request type
	 * @param cache Should we cache the result of this call?
	 * @param params Optional request parameters
	 * @param clientInfo Optional data to associate with this request
	 * @param client The client to obtain the callback when the request returns
     * @param label Optional label for this request
     * @return Cancellable an object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(int requestId, boolean cache, HashMap<String, String> params, Object clientInfo, SharedOpenVideoActionListener client, String label) {
		ApiRequest req = RequestBuilder.createRequest(requestId, clientInfo, label);
		
		if (cache)
			RequestBuilder.enableCaching(req);
		
		req.setParams(params);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(client));
		enqueueRequest(task);
		return task;
	}

    /**
     * Fetch a request for the given URL
     * @param o Optional data to associate with this request
     * @param target The client which will receive callback about the result of this request
     * @param url The URL of the request to be made
     * @param label Optional label for this request
     * @return HttpRequestTask An object that can be used to cancel the underlying request
     */
	public HttpRequestTask fetch(Object o, ActionHandler target, String url, String label) {
		refreshIfStale();
		
		ApiRequest req = RequestBuilder.createUrlRequest(o, url, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		
		enqueueRequest(task);
		
		return task;
	}

    /**
     * Makes a request for a category item
     * @param item The category item whose URL needs to be fetched
     * @param cache Should we cache the result of this request?
     * @param clientInfo Optional data to associate with this request
     * @param target The client to obtain the callback when the request returns
     * @param label Optional label for this request
     * @return HttpRequestTask An object that can be used to cancel the underlying request
     */
	public HttpRequestTask fetch(CategoryItem item, boolean cache, Object clientInfo, ActionHandler target, String label) {
		refreshIfStale();
		
		ApiRequest req = RequestBuilder.createCategoryRequest(item, clientInfo, label);
		if (cache)
			req.setParam(strings[10], 1);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		
		enqueueRequest(task);
		
		return task;
	}

    /**
     * Makes a request to a category
     * @param item The category item whose URL needs to be fetched
     * @param clientInfo Optional data to associate with this request
     * @param target The client to obtain the callback when the request returns
     * @param label Optional label for this request
     * @return Cancellable An object that can be used to cancel the underlying request
     */
	public Cancellable fetch(CategoryItem item, Object clientInfo, ActionHandler target, String label) {
		refreshIfStale();
		
		// Create the API read request
		ApiRequest req = RequestBuilder.createCategoryReadRequest(item, clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}

	/**
	 * Makes a background request to a category
	 * @param item The category item whose URL needs to be fetched
	 * @param clientInfo Optional data to associate with this request
	 * @param target The client to obtain the callback when the request returns
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetchBackground(CategoryItem item, Object clientInfo, ActionHandler target, String label) {
		// Create the API read request
		ApiRequest req = RequestBuilder.createCategoryReadRequest(item, clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target), true);
		secondaryWorker.add(task);
		
		return task;
	}
	
	/**
	 * Makes a background request that checks the device's location
	 * @param clientInfo Optional data to associate with this request
	 * @param target The client to obtain the callback when the request returns
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetchBackground(Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createLocationRequest(clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target), true);
		secondaryWorker.add(task);
		
		return task;
	}
	
	/**
	 * Fetch a tracking request
	 * @param o Optional data to associate with this request
	 * @param target The client which will receive callback about the result of this request
	 * @param p Optional label for this request
	 */
	public void fetch(Object o, ActionHandler target, String p) {
		ApiRequest req = RequestBuilder.createTrackingRequest(o, p);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		primaryWorker.add(task);
	}
	
	/**
	 * Makes a request for a content item
	 * @param item The content item to make the request to
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable an object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(ContentItem item, Object clientInfo, ActionHandler target, String label) {
		refreshIfStale();
		
		ApiRequest req = RequestBuilder.createContentRequest(item, clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}

	/**
	 * Makes a background request for a content item
	 * @param item The content item to make the request to
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable an object that can be used to cancel the underlying request
	 */
	public Cancellable fetchBackground(ContentItem item, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createContentRequest(item, clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target), true);
		secondaryWorker.add(task);
		return task;
	}
	
	/**
	 * Fetch a rights object for a content
	 * @param data The RightsObjectRequestData of the content in question
	 * @param clientInfo Optional data to attach to the request
	 * @param params Optional request parameters
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(RightsObjectRequestData data, Object clientInfo, HashMap<String, String> params, ActionHandler target, String label) {
		
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[6] + data + "");
		refreshIfStale();
		
		// Create a request using the rights object data and optional extra params
		ApiRequest req = RequestBuilder.createRightsObjectRequest(data, clientInfo, label);
		req.setParams(params);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}

	/**
	 * Fetch a background rights object request
	 * @param data The RightsObjectRequestData of the content in question
	 * @param clientInfo Optional data to attach to the request
	 * @param params Optional request parameters
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetchBackground(RightsObjectRequestData data, Object clientInfo, HashMap<String, String> params, ActionHandler target, String label) {
		
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[11] + data + "");
		
		refreshIfStale();
		
		// Create a request using the rights object data and optional extra params
		ApiRequest req = RequestBuilder.createBackgroundRightsObjectRequest(data, clientInfo, label);
		req.setParams(params);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}

	/**
	 * Sends a request for the given media assets
	 *
	 * @param mediaTailorEventList
	 * @param clientInfo
	 * @param target
	 * @param label
	 */
	public void fetch(ArrayList<MediaAsset> mediaTailorEventList, Object clientInfo, ActionHandler target, String label) {
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[2]);

		ApiRequest req = RequestBuilder.createMediaAssetRequest(mediaTailorEventList, clientInfo, label);

		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
	}

	/**
	 * Sends a request for the given tracking events
	 *
	 * @param trackingEventList
	 * @param clientInfo
	 * @param target
	 * @param label
	 */
	public void fetchBackground(ArrayList<TrackingEvent> trackingEventList, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createTrackingEventRequest(trackingEventList, clientInfo, label);

		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
	}

	public Cancellable fetch(long value, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createIdRequest(value, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}

	public void send(Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createSendRequest(clientInfo, label);
		enqueueRequest(new HttpRequestTask(req, new ActionDispatcher(target)));
	}

	/**
	 * Like send, but refreshes the session first if it is stale
	 */
	public void sendWithSession(Object clientInfo, ActionHandler target, String label) {
		refreshIfStale();
		ApiRequest req = RequestBuilder.createSessionRequest(clientInfo, label);
		enqueueRequest(new HttpRequestTask(req, new ActionDispatcher(target)));
	}

	public void fetchUrl(String url, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = new ApiRequest(url, 145, clientInfo, label);
		req.setParam(strings[7], "");
		enqueueRequest(new HttpRequestTask(req, new ActionDispatcher(target)));
	}

	public void fetch(MediaAsset asset, QueueItem item, String value, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createQueueItemRequest(asset, item, value, clientInfo, label);
		enqueueRequest(new HttpRequestTask(req, new ActionDispatcher(target)));
	}
	
	/**
	 * Makes a request for the given URL and type
	 * @param url The URL of the call to make
	 * @param type The requested object type
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable an object that can be used to cancel this request
	 */
	public Cancellable fetch(String url, int type, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createTypedUrlRequest(url, type, clientInfo, label);
		
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}
	
	/**
	 * Sends a request of the given API type
	 * @param type The API type to request
	 * @param clientInfo Any data to be associated with the request result 
	 * @param target Who to call with the request
	 * @param label An optional label for the request
	 * @return Cancellable An object that can be used to cancel this request
	 */
	public Cancellable fetch(int type, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createRawRequest(type, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target), true);
		enqueueRequest(task);
		
		return task;
	}
	

	/**
	 * Makes a request for a catalog item
	 * @param item The catalog item to request
	 * @param doReadRequest Whether to do a read request
	 * @param doGetVideoRequest Whether to do a get video request
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(CatalogItem item, boolean doReadRequest, boolean doGetVideoRequest,
							 Object clientInfo, ActionHandler target, String label) {
		
		ApiRequest req = RequestFactory.createCatalogRequest(item, doReadRequest, doGetVideoRequest, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		
		return task;
	}
	
	/**
	 * Makes a request for a catalog item
	 * @param item
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(CatalogItem item, Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestFactory.createCatalogItemRequest(item, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}

	/**
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetchRaw(Object clientInfo, ActionHandler target, String label) {
		ApiRequest req = RequestFactory.createRawRequest(clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}
	
	public Cancellable fetch(Calendar cal, Object clientInfo, ActionHandler target, String label) {
		ApiRequest request = RequestFactory.createCalendarRequest(cal, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(request, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}
	
	/**
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetchSubscription(Object clientInfo, ActionHandler target, String label) {
		ApiRequest request = RequestBuilder.createSubscriptionRequest(clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(request, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}

	/**
	 * Sends an event request to the server
	 * @param event
	 * @param clientInfo Optional data to attach to the request
	 * @param target The client to notify regarding this request
	 * @param label Optional label for this request
	 * @return Cancellable An object that can be used to cancel the underlying request
	 */
	public Cancellable fetch(String event, Boolean enableKindleIntegration, Object clientInfo,
							 ActionHandler target, String label) {
		ApiRequest req = RequestBuilder.createEventRequest(event, enableKindleIntegration, clientInfo, label);
		HttpRequestTask task = new HttpRequestTask(req, new ActionDispatcher(target));
		enqueueRequest(task);
		return task;
	}

	/**
	 * Starts the request queue again once the network status changes,
	 * if it is stopped or in error
	 */
	@Override
	public void onNetworkUpdate(int newWifiStatus) {
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[1] + newWifiStatus + "");
		
		if (newWifiStatus == -1) { // event to ignore
			return;
		}
		
		if (RequestState.state == RequestState.STATE_STOPPED || RequestState.state == RequestState.STATE_ERROR) {
			start();
		}
	}
	
	public String getSessionId() {
		return sessionId;
	}

    /**
     * Updates the session id from the given response
     * @param resp
     */
	public void updateSession(ContentResponse resp) {
		sessionId = resp.getString(strings[0]);
		lastSessionTime = System.currentTimeMillis();
	}
	
	private void refreshIfStale() {
		boolean isStale = (System.currentTimeMillis() - lastSessionTime) >= (60*60*1000*6); // Six hours
		
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[5] + Boolean.toString(isStale).toUpperCase());
		if (isStale)
			start();
	}

    public static int flag;

    // Decodes the string table
    static {
        String[] parts = new String[15];
        int partIndex = 0;
        String source = "";
        int step = -1;
        decode: while (true) {
            char[] chars = source.toCharArray();
            int length = chars.length;
            int pos = 0;
            int checkEnd;
            if (length == 1) {
                checkEnd = 0;
            } else {
                checkEnd = 1;
            }
            while (true) {
                if (checkEnd == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyPos % 5) {
                            case 0:
                                key = 13;
                                break;
                            case 1:
                                key = 102;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 20;
                                break;
                            default:
                                key = 30;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    checkEnd = 1;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            parts[partIndex] = decoded;
                            partIndex = 2;
                            source = "";
                            step = 1;
                            continue decode;
                        case 1:
                            parts[partIndex] = decoded;
                            partIndex = 3;
                            source = "";
                            step = 2;
                            continue decode;
                        case 2:
                            parts[partIndex] = decoded;
                            partIndex = 4;
                            source = "";
                            step = 3;
                            continue decode;
                        case 3:
                            parts[partIndex] = decoded;
                            partIndex = 5;
                            source = "";
                            step = 4;
                            continue decode;
                        case 4:
                            parts[partIndex] = decoded;
                            partIndex = 6;
                            source = "";
                            step = 5;
                            continue decode;
                        case 5:
                            parts[partIndex] = decoded;
                            partIndex = 7;
                            source = "";
                            step = 6;
                            continue decode;
                        case 6:
                            parts[partIndex] = decoded;
                            partIndex = 8;
                            source = "";
                            step = 7;
                            continue decode;
                        case 7:
                            parts[partIndex] = decoded;
                            partIndex = 9;
                            source = "";
                            step = 8;
                            continue decode;
                        case 8:
                            parts[partIndex] = decoded;
                            partIndex = 10;
                            source = "";
                            step = 9;
                            continue decode;
                        case 9:
                            parts[partIndex] = decoded;
                            partIndex = 11;
                            source = "";
                            step = 10;
                            continue decode;
                        case 10:
                            parts[partIndex] = decoded;
                            partIndex = 12;
                            source = "";
                            step = 11;
                            continue decode;
                        case 11:
                            parts[partIndex] = decoded;
                            partIndex = 13;
                            source = "";
                            step = 12;
                            continue decode;
                        case 12:
                            parts[partIndex] = decoded;
                            partIndex = 14;
                            source = "";
                            step = 13;
                            continue decode;
                        case 13:
                            parts[partIndex] = decoded;
                            strings = parts;
                            tag = RequestManager.class.getSimpleName();
                            break decode;
                        default:
                            parts[partIndex] = decoded;
                            partIndex = 1;
                            source = "";
                            step = 0;
                            continue decode;
                    }
                }
                checkEnd = 0;
            }
        }
    }
}
