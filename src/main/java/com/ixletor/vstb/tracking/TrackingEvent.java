/*
 * Gives every persisted tracking event a random uuid and a creation time, and defines identity by
 * that uuid alone. fromJson reads the numeric kind from a stored record and hands the whole string
 * to the matching subclass constructor, which restores the fields. Subclasses supply their kind
 * and their two output forms: a parameter bundle and JSON.
 */
package com.ixletor.vstb.tracking;

import com.ixletor.vstb.device.ApiRequest;
import com.ixletor.vstb.playback.tracking.MetricsBuilder;

import java.util.UUID;

import org.json.JSONObject;

/**
 * This class is the base class for persisted tracking events. Events can be primary or secondary.
 */
public abstract class TrackingEvent {
    /**
     * Both are set when the object is created; SessionEvent's JSON constructor overwrites them
     * with stored values.
     */
    protected String uuid = UUID.randomUUID().toString();
    protected long timestamp = System.currentTimeMillis();
    private static final String typeKey = decode("");

    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 2;

	protected TrackingEvent() { }

    /**
     * Deserialize a json string to a specific event
     */
    public static TrackingEvent fromJson(String json) throws Exception
    {
        TrackingEvent event = null;
        JSONObject jsonEvent = new JSONObject(json);
        // A missing kind key throws; a kind other than 1 or 2 leaves the result null instead of
        // throwing.
        switch (jsonEvent.getInt(typeKey))
        {
            case TrackingEvent.KIND_PRIMARY:
                event = new MetricsBuilder(json);
                break;
            case TrackingEvent.KIND_SECONDARY:
                event = new SessionEvent(json);
                break;
        }
        return event;
    }

    public String getUuid()
    {
        return uuid;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int hashCode()
    {
        return uuid.hashCode();
    }

    public boolean equals(Object obj)
    {
        // The instanceof test already rejects null, and because only the uuid is compared, events
        // of different subclasses with the same uuid are equal.
        return obj != null && obj instanceof TrackingEvent && ((TrackingEvent)obj).uuid.equals(uuid);
    }

    /**
     * Get the type of event
     */
    public abstract int getKind();

    /**
     * Write out the event to a key value bundle
     */
    public abstract void writeTo(ApiRequest request);

    /**
     * Serialize the event to json
     */
    public abstract JSONObject toJson();

    // Restores an obfuscated string
    private static String decode(String value)
    {
        // Same XOR scheme as the subclass tables, with masks cycling by position modulo 5.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 83;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        return new String(chars).intern();
    }
}
