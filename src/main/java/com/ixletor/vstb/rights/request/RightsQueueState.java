/*
 * Lazily created singleton that holds the latest rights token, with two helpers: decodeToken turns
 * a Base64 token into text, and buildAsset parses a rights body into a MediaAsset, falling back to
 * a bare one.
 */
package com.ixletor.vstb.rights.request;

import android.util.Base64;

import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.tracking.MediaAsset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rights requests' shared state: the last token the server gave (Base64 over JSON), and the
 * building of media assets from the server's rights bodies.
 */
public final class RightsQueueState {

    /** A flag the rights requests read while they complete. */
    public static int busy;

    private static RightsQueueState instance;

    /**
     * volatile, so a token stored on one thread is seen by getToken on another without locking.
     */
    private volatile String token;

    private RightsQueueState() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RightsQueueState getInstance() {
        if (instance == null) {
            instance = new RightsQueueState();
        }
        return instance;
    }

    public void storeToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return the token's Base64 content as text
     */
    public String decodeToken(String token) {
        // The decoded bytes become text in the platform default charset; Base64.decode throws
        // IllegalArgumentException on malformed input, and that exception is not caught here.
        return new String(Base64.decode(token, Base64.DEFAULT));
    }

    /**
     * Builds the media asset that a rights body (JSON) describes; an unreadable body gives an
     * asset with the request's content id only.
     */
    public MediaAsset buildAsset(String body, RightsObjectRequestData requestData) {
        try {
            // Only a JSONException leads to the fallback, for example a body that is a JSON array
            // rather than an object; the fallback asset carries just the content id.
            return CategoryItemParser.parseRights(new JSONObject(body), requestData, null);
        } catch (JSONException e) {
            MediaAsset asset = new MediaAsset();
            asset.setContentId(requestData.getContentId());
            return asset;
        }
    }
}
