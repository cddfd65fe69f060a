/*
 * Receives the outcome of an openVideo action: success or failure with the full response JSON, or
 * no response, each with the original request type and caller tag.
 */
package com.ixletor.vstb.hidden.internal;

import org.json.JSONObject;

public interface SharedOpenVideoActionListener {
    public void onActionSucceeded(int originalRequestType, JSONObject allResponseData, Object tag);
    public void onActionFailed(int originalRequestType, JSONObject allResponseData, Object tag);
    public void onActionNoResponse(int originalRequestType, Object tag);
}
