/*
 * Callback pair for a login attempt: one receives the response JSON, the other a QPError.
 */
package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.exposed.model.QPError;

import org.json.JSONObject;

public interface LoginListener {
    public void onLoginResponse(JSONObject responseData);
    public void onLoginError(QPError error);
}
