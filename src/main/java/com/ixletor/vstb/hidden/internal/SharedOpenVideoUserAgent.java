package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.impl.location.LocationController;

import java.util.HashMap;

/**
 * Sends openVideo requests and exposes data needed to build their parameters.
 *
 */
public class SharedOpenVideoUserAgent {
    
    private SharedOpenVideoUserAgent() {
        
    }

    /**
     * This method sends a request given by the requestType param.
     * 
     * @param requestType
     * The type of request to send
     * 
     * @param isUrlRequest
     * Whether the request is a url request
     * 
     * @param customParameters
     * A hashmap of additional parameters for the openVideo request
     * 
     * @param tag
     * Optional tag which will be delivered to the listener
     * 
     * @param listener
     * Listener for dealing with request results
     * 
     * @return a handle that can cancel the request
     */
    public static Cancellable sendRequest(int requestType, boolean isUrlRequest, HashMap<String, String> customParameters, Object tag, SharedOpenVideoActionListener listener) {
        return LibraryServiceManager.getInstance().openVideo(requestType, isUrlRequest, customParameters, tag, listener);
    }
    
    /**
     * Sets the OpenVideoRequestParamRetriever used to retrieve custom parameters
     * 
     * @param paramRetriever the retriever to use
     */
    public static void setParamRetriever(OpenVideoRequestParamRetriever paramRetriever) {
        RequestManager.setParamRetriever(paramRetriever);
    }
    
    /**
     * Get a quickplay id to send as part of CustomParameters
     * @return quick play id
     */
    public static String getQuickPlayId() {
        return LibraryServiceManager.getInstance().getSessionId();
    }
    
    /**
     * get latitude
     * @return latitude
     */
    public static double getLatitude() {
        return LocationController.getInstance().getLatitude();
    }
    
    /**
     * get longitude
     * @return longitude
     */
    public static double getLongitude() {
        return LocationController.getInstance().getLongitude();
    }
}
