/*
 * Carries a session token, device id and attempt count as the secondary kind of tracking event. An
 * instance is built empty and filled by setters, or rebuilt from the JSON that toJson produced.
 * writeTo copies the fields into an ApiRequest, and toJson also stores the uuid so a reloaded
 * event stays equal to the one it came from. Every key comes from the jsonKeys table by index.
 */
package com.ixletor.vstb.tracking;

import com.ixletor.vstb.device.ApiRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import org.json.JSONObject;

public class SessionEvent extends TrackingEvent
{
    private String sessionToken;
    private int attempts;
    private String deviceId;

    public SessionEvent() { }

    public SessionEvent(String json) throws Exception
    {
        // getString, getLong and getInt throw when a key is missing, so a partial record fails
        // here instead of giving a half-filled event. The stored uuid and timestamp replace the
        // fresh ones set by TrackingEvent, and the kind entry is not read back.
        JSONObject bundle = new JSONObject(json);
        uuid = bundle.getString(jsonKeys[3]);
        timestamp = bundle.getLong(jsonKeys[2]);
        sessionToken = bundle.getString(jsonKeys[1]);
        deviceId = bundle.getString(jsonKeys[6]);
        attempts = bundle.getInt(jsonKeys[4]);
    }

    @Override
    public int getKind()
    {
        return KIND_SECONDARY;
    }

    @Override
    public void writeTo(ApiRequest bundle)
    {
        // Unlike toJson, this leaves out the uuid; only timestamp, kind, token, device id and
        // attempts are sent.
        bundle.setParam(jsonKeys[2], timestamp);
        bundle.setParam(jsonKeys[0], getKind());
        bundle.setParam(jsonKeys[1], sessionToken);
        bundle.setParam(jsonKeys[6], deviceId);
        bundle.setParam(jsonKeys[4], attempts);
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
    }

    public int getAttempts()
    {
        return attempts;
    }

    public void setAttempts(int attempts)
    {
        this.attempts = attempts;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        // If a put fails, the error is logged with table entry 5 as the message and the object is
        // returned holding whatever was added before the failure.
        try
        {
            json.put(jsonKeys[3], uuid);
            json.put(jsonKeys[2], timestamp);
            json.put(jsonKeys[0], getKind());
            json.put(jsonKeys[1], sessionToken);
            json.put(jsonKeys[6], deviceId);
            json.put(jsonKeys[4], attempts);
        }
        catch (Exception e)
        {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, jsonKeys[5], e);
        }
        return json;

    }

    /**
     * Key 0 holds the kind, 1 the token, 2 the timestamp, 3 the uuid, 4 the attempts and 6 the
     * device id. Entry 5 is only used as the log message in toJson.
     */
    private static final String[] jsonKeys = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode("")
    };

    private static final String TAG = SessionEvent.class.getSimpleName();

    // Restores an obfuscated string table entry
    private static String decode(String value)
    {
        // Uses the same position-modulo-5 XOR scheme as the other tables, with this class's own
        // five masks.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        return new String(chars).intern();
    }
}
