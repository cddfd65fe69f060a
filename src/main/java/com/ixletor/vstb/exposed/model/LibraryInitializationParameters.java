/*
 * Holds the start-up parameters as strings in a map keyed by Key, so each key has at most one
 * value and setting it again overwrites. The constructor seeds only FILE_STORAGE_PATH;
 * getJSONObject() turns the map into a JSONObject keyed by the constant names.
 */
package com.ixletor.vstb.exposed.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * The parameters the library is started with, one string value a {@link Key}. Clients set them
 * before calling LibraryManager.start; flags take the strings "true" and "false".
 */
public class LibraryInitializationParameters {

    /**
     * The names of the parameters.
     */
    public enum Key {
        APPLICATION_ID,
        CLIENT_VERSION,
        CLIENT_BUILD,
        CARRIER_ID,
        LOCALE,
        DEVICE_NAME,
        VSTB_SERVER_URL,
        DOWNLOAD_VOD_BITS_PER_SECOND,
        USER_ID,
        USE_HTTPS,
        USE_HTTP_POST,
        DEVICE_ID,
        DEVICE_MASK,
        FILE_STORAGE_PATH,
        LOGGING_ENABLED,
        EVENT_REPORTING_ENABLED,
        DOWNLOAD_SERVICES_ENABLED,
        ASK_UI_BEFORE_DOWNLOADING,
        AUTO_DOWNLOAD_CONTENT_REDOWNLOAD,
        ROAMING_CHECK_ON_LOGIN,
        ROAMING_CHECK_ON_WIFI_STREAMING,
        ROAMING_CHECK_ON_3G_STREAMING,
        ROAMING_CHECK_ON_CONTENT_DL,
        NOTIFICATION_LISTENER_CLASS_NAME,
        PUSH_MESSAGES_ENABLED,
        SERVICE_CLASS_NAME,
        EXTENSIONS_FACTORY_CLASS_NAME,
        FORCE_HDMI_RESTRICTION
    }

    /**
     * EnumMap keeps at most one value per key and iterates in Key declaration order.
     */
    private final Map<Key, String> parameters = new EnumMap<Key, String>(Key.class);

    /**
     * @param context gives the default file storage path: the application's files directory
     */
    public LibraryInitializationParameters(Context context) {
        // context must be non-null; the path can be replaced later, since setParameter overwrites.
        setParameter(Key.FILE_STORAGE_PATH, context.getFilesDir().getAbsolutePath());
    }

    public void setParameter(Key key, String value) {
        // A null value is stored as null, and getParameter then returns null just as for a key
        // never set.
        parameters.put(key, value);
    }

    /**
     * @return the value set for the key, or null if none was set
     */
    public String getParameter(Key key) {
        return parameters.get(key);
    }

    /**
     * @return the parameters as a JSON object, keyed by the keys' names
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<Key, String> entry : parameters.entrySet()) {
            try {
                // org.json's put removes the key for a null value, so a parameter set to null is
                // left out of the JSON.
                json.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                // a key name is never null
            }
        }
        return json;
    }
}
