/*
 * Collects one playback session's metrics through setters and marks them closed when the session
 * ends. The metrics are written out in two ways: writeTo puts the keyed fields on an API request,
 * and toJson builds a JSON copy that the String constructor can read back. uuid and timestamp are
 * inherited from TrackingEvent; only toJson writes uuid. An instance rebuilt from JSON starts
 * closed.
 */
package com.ixletor.vstb.playback.tracking;

import com.ixletor.vstb.device.ApiRequest;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.tracking.TrackingEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Set;

/**
 * The primary tracking event: the metrics of one playback session (what was played, where from,
 * how long, how much buffering), built up while the session runs and kept until it is sent.
 */
public class MetricsBuilder extends TrackingEvent
{
    /**
     * These keys are shared by writeTo, toJson and the JSON constructor; renaming one changes the
     * parameter sent and the reading of earlier JSON, where optional fields fall back to defaults
     * but a missing uuid or timestamp throws.
     */
    private static final String KEY_UUID = "uuid";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_KIND = "kind";
    private static final String KEY_CONTENT_ID = "contentId";
    private static final String KEY_DELIVERY = "delivery";
    private static final String KEY_CONTEXT_PATH = "contextPath";
    private static final String KEY_TRANSACTION_ID = "transactionId";
    private static final String KEY_ENCODING_ID = "encodingId";
    private static final String KEY_CONTENT_TYPE = "contentType";
    private static final String KEY_CONNECTION_TYPE = "connectionType";
    private static final String KEY_START_POSITION = "startPosition";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_PLAY_TIME = "playTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_BUFFERING_MS = "bufferingMs";

    private String contentId;
    private int delivery;
    private String contextPath;
    private long transactionId;
    private long encodingId;
    private int contentType;
    /**
     * Location, size, URL, cue points and buffering sources are held in memory only: neither
     * writeTo nor toJson includes them, so a rebuilt instance has them at their defaults, with
     * cuePoints an empty list.
     */
    private double latitude;
    private double longitude;
    private long contentSize;
    private String contentUrl;
    private long startPosition;
    private String connectionType;
    private long duration;
    private long endTime;
    private long playTime;
    private ArrayList<CuePoint> cuePoints = new ArrayList<CuePoint>();
    private long bufferingMs;
    private Set<String> bufferingSources;
    private String bufferingSource;
    /**
     * Set by close() and by the JSON constructor; nothing here sets it back to false.
     */
    private boolean closed;

    /**
     * Starts an empty session: fields are null or 0, cuePoints is an empty list, and closed is
     * false until close() runs.
     */
    public MetricsBuilder()
    {
    }

    /**
     * Reads JSON in the form toJson writes; uuid and timestamp are required (a missing one throws
     * JSONException), the other keys are optional, and the kind key is not read.
     */
    public MetricsBuilder(String json) throws Exception
    {
        JSONObject bundle = new JSONObject(json);
        uuid = bundle.getString(KEY_UUID);
        timestamp = bundle.getLong(KEY_TIMESTAMP);
        // A missing key gives null; for example, a null contentId is left out by toJson, because
        // put with a null value removes the key, and it reads back here as null.
        contentId = bundle.optString(KEY_CONTENT_ID, null);
        delivery = bundle.optInt(KEY_DELIVERY);
        contextPath = bundle.optString(KEY_CONTEXT_PATH, null);
        transactionId = bundle.optLong(KEY_TRANSACTION_ID);
        encodingId = bundle.optLong(KEY_ENCODING_ID);
        contentType = bundle.optInt(KEY_CONTENT_TYPE);
        connectionType = bundle.optString(KEY_CONNECTION_TYPE, null);
        startPosition = bundle.optLong(KEY_START_POSITION);
        duration = bundle.optLong(KEY_DURATION);
        playTime = bundle.optLong(KEY_PLAY_TIME);
        endTime = bundle.optLong(KEY_END_TIME);
        bufferingMs = bundle.optLong(KEY_BUFFERING_MS);
        // A rebuilt session needs no close(): isClosed is already true and endTime keeps its
        // stored value.
        closed = true;
    }

    public void setContentId(String contentId) { this.contentId = contentId; }

    public void setDelivery(int delivery) { this.delivery = delivery; }

    public void setContextPath(String contextPath) { this.contextPath = contextPath; }

    public void setTransactionId(long transactionId) { this.transactionId = transactionId; }

    public void setEncodingId(long encodingId) { this.encodingId = encodingId; }

    public void setContentType(int contentType) { this.contentType = contentType; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setContentSize(long contentSize) { this.contentSize = contentSize; }

    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }

    public void setStartPosition(long startPosition) { this.startPosition = startPosition; }

    public void setConnectionType(String connectionType) { this.connectionType = connectionType; }

    public void setDuration(long duration) { this.duration = duration; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setPlayTime(long playTime) { this.playTime = playTime; }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show here.
     */
    public void setCuePoints(ArrayList<CuePoint> cuePoints) { this.cuePoints = cuePoints; }

    /**
     * The three values are replaced together; only bufferingMs is written by writeTo and toJson.
     */
    public void setBufferingInfo(long bufferingMs, Set<String> bufferingSources, String bufferingSource)
    {
        this.bufferingMs = bufferingMs;
        this.bufferingSources = bufferingSources;
        this.bufferingSource = bufferingSource;
    }

    /**
     * Ends the metrics of the session: the end time is taken if none was set.
     */
    public void close()
    {
        // An endTime of 0 means it was never set: after setEndTime(5000), close keeps 5000, while
        // without it endTime becomes the current wall-clock milliseconds.
        if (endTime == 0)
        {
            endTime = System.currentTimeMillis();
        }
        // A second close changes nothing, since endTime is no longer 0.
        closed = true;
    }

    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public int getKind()
    {
        // Always the primary kind; both formats write it under the kind key, but the JSON
        // constructor ignores it.
        return KIND_PRIMARY;
    }

    @Override
    public void writeTo(ApiRequest request)
    {
        // Sends every keyed field except uuid, which only the JSON copy carries.
        request.setParam(KEY_TIMESTAMP, timestamp);
        request.setParam(KEY_KIND, getKind());
        request.setParam(KEY_CONTENT_ID, contentId);
        request.setParam(KEY_DELIVERY, delivery);
        request.setParam(KEY_CONTEXT_PATH, contextPath);
        request.setParam(KEY_TRANSACTION_ID, transactionId);
        request.setParam(KEY_ENCODING_ID, encodingId);
        request.setParam(KEY_CONTENT_TYPE, contentType);
        request.setParam(KEY_CONNECTION_TYPE, connectionType);
        request.setParam(KEY_START_POSITION, startPosition);
        request.setParam(KEY_DURATION, duration);
        request.setParam(KEY_PLAY_TIME, playTime);
        request.setParam(KEY_END_TIME, endTime);
        request.setParam(KEY_BUFFERING_MS, bufferingMs);
    }

    @Override
    public JSONObject toJson()
    {
        // Unlike writeTo, the JSON copy includes uuid, so the String constructor can rebuild the
        // event from it.
        JSONObject json = new JSONObject();
        try
        {
            json.put(KEY_UUID, uuid);
            json.put(KEY_TIMESTAMP, timestamp);
            json.put(KEY_KIND, getKind());
            json.put(KEY_CONTENT_ID, contentId);
            json.put(KEY_DELIVERY, delivery);
            json.put(KEY_CONTEXT_PATH, contextPath);
            json.put(KEY_TRANSACTION_ID, transactionId);
            json.put(KEY_ENCODING_ID, encodingId);
            json.put(KEY_CONTENT_TYPE, contentType);
            json.put(KEY_CONNECTION_TYPE, connectionType);
            json.put(KEY_START_POSITION, startPosition);
            json.put(KEY_DURATION, duration);
            json.put(KEY_PLAY_TIME, playTime);
            json.put(KEY_END_TIME, endTime);
            json.put(KEY_BUFFERING_MS, bufferingMs);
        }
        catch (JSONException e)
        {
            // When a put fails, the error is logged with the content id and the partly filled
            // object is still returned.
            LibraryLogger.log(MetricsBuilder.class.getSimpleName(), LibraryLogger.SecurityLevel.LOW, contentId, e);
        }
        return json;
    }

    @Override
    public String toString()
    {
        // Gives the full JSON text, uuid included, so logging an event prints every field it
        // writes.
        return toJson().toString();
    }
}
