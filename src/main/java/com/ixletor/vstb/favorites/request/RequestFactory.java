package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.device.ApiRequest;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.service.LibraryService;

import java.util.Calendar;

/**
 * Builds the catalog and favorites requests to the VSTB server.
 */
public final class RequestFactory {

    public static final int TYPE_CATALOG = 70;
    public static final int TYPE_CATALOG_ITEM = 71;
    public static final int TYPE_FAVORITES = 72;
    public static final int TYPE_CALENDAR = 73;

    private static final String PARAM_ID = "id";
    private static final String PARAM_READ = "read";
    private static final String PARAM_VIDEO = "video";
    private static final String PARAM_DATE = "date";

    private RequestFactory() {
    }

    private static ApiRequest create(int type, Object clientInfo, String label) {
        return new ApiRequest(LibraryService.getInstance().getParameter(LibraryInitializationParameters.Key.VSTB_SERVER_URL),
                type, clientInfo, label);
    }

    public static ApiRequest createCatalogRequest(CatalogItem item, boolean doReadRequest, boolean doGetVideoRequest,
            Object clientInfo, String label) {
        ApiRequest request = create(TYPE_CATALOG, clientInfo, label);
        request.setParam(PARAM_ID, item.getId());
        request.setParam(PARAM_READ, doReadRequest);
        request.setParam(PARAM_VIDEO, doGetVideoRequest);
        return request;
    }

    public static ApiRequest createCatalogItemRequest(CatalogItem item, Object clientInfo, String label) {
        ApiRequest request = create(TYPE_CATALOG_ITEM, clientInfo, label);
        request.setParam(PARAM_ID, item.getId());
        return request;
    }

    public static ApiRequest createRawRequest(Object clientInfo, String label) {
        return create(TYPE_FAVORITES, clientInfo, label);
    }

    public static ApiRequest createCalendarRequest(Calendar calendar, Object clientInfo, String label) {
        ApiRequest request = create(TYPE_CALENDAR, clientInfo, label);
        request.setParam(PARAM_DATE, calendar.getTimeInMillis());
        return request;
    }
}
