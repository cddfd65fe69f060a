/*
 * Builds server requests from the library's domain objects. Every factory goes through
 * createRequest, which pairs the server URL with one TYPE_ code, the caller's client info and its
 * label. The factory then copies the object's identifying fields into parameters named by the
 * PARAM_ keys. The class holds no state and cannot be instantiated, so the only input requests
 * share is the library service's parameter map.
 */
package com.ixletor.vstb.device;

import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.tracking.TrackingEvent;

import java.util.ArrayList;

/**
 * Builds the {@link ApiRequest}s that {@link RequestManager} sends to the VSTB server
 * ({@link LibraryInitializationParameters.Key#VSTB_SERVER_URL}), each with its API type.
 */
final class RequestBuilder {

    /**
     * API type codes passed to ApiRequest. Each factory uses exactly one, and two factories may
     * build alike and differ only in this code, as the foreground and background rights factories
     * do.
     */
    static final int TYPE_SESSION = 1;
    static final int TYPE_SEND = 2;
    static final int TYPE_CATEGORY = 10;
    static final int TYPE_CATEGORY_READ = 11;
    static final int TYPE_CONTENT = 20;
    static final int TYPE_RIGHTS_OBJECT = 30;
    static final int TYPE_BACKGROUND_RIGHTS_OBJECT = 31;
    static final int TYPE_QUEUE_ITEM = 32;
    static final int TYPE_TRACKING = 40;
    static final int TYPE_TRACKING_EVENTS = 41;
    static final int TYPE_MEDIA_ASSETS = 42;
    static final int TYPE_EVENT = 43;
    static final int TYPE_ID = 50;
    static final int TYPE_SUBSCRIPTION = 60;
    static final int TYPE_LOCATION = 90;
    static final int TYPE_URL = 145;

    /**
     * Parameter keys shared by the factories. The same key, such as contentId or url, carries a
     * different object's value depending on the request type.
     */
    static final String PARAM_CACHE = "cache";
    static final String PARAM_CATEGORY_ID = "categoryId";
    static final String PARAM_CONTENT_ID = "contentId";
    static final String PARAM_CONTEXT_PATH = "contextPath";
    static final String PARAM_ID = "id";
    static final String PARAM_IDS = "ids";
    static final String PARAM_URL = "url";
    static final String PARAM_EVENT = "event";
    static final String PARAM_VALUE = "value";
    static final String PARAM_NETWORK = "network";
    static final String PARAM_INTEGRATION = "integration";

    /**
     * Private so the class stays a holder of static factories.
     */
    private RequestBuilder() {
    }

    /**
     * @return the VSTB server's URL from the library's parameters
     */
    static String getServerUrl() {
        return LibraryService.getInstance().getParameter(LibraryInitializationParameters.Key.VSTB_SERVER_URL);
    }

    static ApiRequest createRequest(int type, Object clientInfo, String label) {
        // The URL is fetched on every call rather than kept, so a request built after the
        // parameter changes goes to the new server.
        return new ApiRequest(getServerUrl(), type, clientInfo, label);
    }

    /**
     * Builds exactly what createRequest builds, with no parameter added or skipped.
     */
    static ApiRequest createRawRequest(int type, Object clientInfo, String label) {
        return createRequest(type, clientInfo, label);
    }

    static void enableCaching(ApiRequest request) {
        // Callers apply this to a request the factory has already returned; it sets the cache key
        // to 1.
        request.setParam(PARAM_CACHE, 1);
    }

    static ApiRequest createUrlRequest(Object clientInfo, String url, String label) {
        ApiRequest request = createRequest(TYPE_URL, clientInfo, label);
        request.setParam(PARAM_URL, url);
        return request;
    }

    /**
     * Like createUrlRequest, but the caller picks the type code instead of TYPE_URL.
     */
    static ApiRequest createTypedUrlRequest(String url, int type, Object clientInfo, String label) {
        ApiRequest request = createRequest(type, clientInfo, label);
        request.setParam(PARAM_URL, url);
        return request;
    }

    /**
     * Sends both the id and the first context path, while createCategoryReadRequest sends the id
     * alone. A null item throws NullPointerException after the request is created but before any
     * parameter is set.
     */
    static ApiRequest createCategoryRequest(CategoryItem item, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_CATEGORY, clientInfo, label);
        request.setParam(PARAM_CATEGORY_ID, item.getId());
        request.setParam(PARAM_CONTEXT_PATH, item.getFirstContextPath());
        return request;
    }

    static ApiRequest createCategoryReadRequest(CategoryItem item, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_CATEGORY_READ, clientInfo, label);
        request.setParam(PARAM_CATEGORY_ID, item.getId());
        return request;
    }

    static ApiRequest createContentRequest(ContentItem item, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_CONTENT, clientInfo, label);
        request.setParam(PARAM_CONTENT_ID, item.getId());
        request.setParam(PARAM_CONTEXT_PATH, item.getFirstContextPath());
        return request;
    }

    static ApiRequest createRightsObjectRequest(RightsObjectRequestData data, Object clientInfo, String label) {
        return rightsObjectRequest(TYPE_RIGHTS_OBJECT, data, clientInfo, label);
    }

    static ApiRequest createBackgroundRightsObjectRequest(RightsObjectRequestData data, Object clientInfo, String label) {
        return rightsObjectRequest(TYPE_BACKGROUND_RIGHTS_OBJECT, data, clientInfo, label);
    }

    /**
     * Shared by the foreground and background rights factories. Both carry content id, category
     * context path and network, so only the type code tells the two apart.
     */
    private static ApiRequest rightsObjectRequest(int type, RightsObjectRequestData data, Object clientInfo, String label) {
        ApiRequest request = createRequest(type, clientInfo, label);
        request.setParam(PARAM_CONTENT_ID, data.getContentId());
        request.setParam(PARAM_CONTEXT_PATH, data.getCategoryContextPath());
        request.setParam(PARAM_NETWORK, data.getNetwork());
        return request;
    }

    /**
     * contentId comes from the asset, id from the queue item, and value is passed through
     * unchanged.
     */
    static ApiRequest createQueueItemRequest(MediaAsset asset, QueueItem item, String value, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_QUEUE_ITEM, clientInfo, label);
        request.setParam(PARAM_CONTENT_ID, asset.getContentId());
        request.setParam(PARAM_ID, item.getId());
        request.setParam(PARAM_VALUE, value);
        return request;
    }

    static ApiRequest createTrackingRequest(Object clientInfo, String label) {
        return createRequest(TYPE_TRACKING, clientInfo, label);
    }

    static ApiRequest createTrackingEventRequest(ArrayList<TrackingEvent> events, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_TRACKING_EVENTS, clientInfo, label);
        // Joins the UUIDs with commas, adding a separator only once the builder already holds
        // text. Events a, b and c give "a,b,c", and an empty list still sets ids, with no text in
        // it.
        StringBuilder ids = new StringBuilder();
        for (TrackingEvent event : events) {
            ids.append(ids.length() == 0 ? "" : ",").append(event.getUuid());
        }
        request.setParam(PARAM_IDS, ids.toString());
        return request;
    }

    static ApiRequest createMediaAssetRequest(ArrayList<MediaAsset> assets, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_MEDIA_ASSETS, clientInfo, label);
        // The same comma joining as for tracking events, over the assets' content ids.
        StringBuilder ids = new StringBuilder();
        for (MediaAsset asset : assets) {
            ids.append(ids.length() == 0 ? "" : ",").append(asset.getContentId());
        }
        request.setParam(PARAM_IDS, ids.toString());
        return request;
    }

    static ApiRequest createEventRequest(String event, Boolean integration, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_EVENT, clientInfo, label);
        request.setParam(PARAM_EVENT, event);
        // Boolean.TRUE.equals maps a null flag to false instead of throwing on unboxing.
        request.setParam(PARAM_INTEGRATION, Boolean.TRUE.equals(integration));
        return request;
    }

    static ApiRequest createIdRequest(long id, Object clientInfo, String label) {
        ApiRequest request = createRequest(TYPE_ID, clientInfo, label);
        request.setParam(PARAM_ID, id);
        return request;
    }

    static ApiRequest createSendRequest(Object clientInfo, String label) {
        return createRequest(TYPE_SEND, clientInfo, label);
    }

    static ApiRequest createSessionRequest(Object clientInfo, String label) {
        return createRequest(TYPE_SESSION, clientInfo, label);
    }

    static ApiRequest createLocationRequest(Object clientInfo, String label) {
        return createRequest(TYPE_LOCATION, clientInfo, label);
    }

    static ApiRequest createSubscriptionRequest(Object clientInfo, String label) {
        return createRequest(TYPE_SUBSCRIPTION, clientInfo, label);
    }
}
