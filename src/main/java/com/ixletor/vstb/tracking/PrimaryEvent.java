package com.ixletor.vstb.tracking;

import com.ixletor.vstb.device.ApiRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A primary tracking event: the playback of a content item reached a position.
 */
public class PrimaryEvent extends TrackingEvent
{
    private static final String KEY_UUID = "uuid";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_KIND = "kind";
    private static final String KEY_CONTENT_ID = "contentId";
    private static final String KEY_POSITION = "position";

    private String contentId;
    private long position;

    public PrimaryEvent(String contentId, long position)
    {
        this.contentId = contentId;
        this.position = position;
    }

    public PrimaryEvent(String json) throws Exception
    {
        JSONObject bundle = new JSONObject(json);
        uuid = bundle.getString(KEY_UUID);
        timestamp = bundle.getLong(KEY_TIMESTAMP);
        contentId = bundle.getString(KEY_CONTENT_ID);
        position = bundle.getLong(KEY_POSITION);
    }

    public String getContentId()
    {
        return contentId;
    }

    public long getPosition()
    {
        return position;
    }

    @Override
    public int getKind()
    {
        return KIND_PRIMARY;
    }

    @Override
    public void writeTo(ApiRequest bundle)
    {
        bundle.setParam(KEY_TIMESTAMP, timestamp);
        bundle.setParam(KEY_KIND, getKind());
        bundle.setParam(KEY_CONTENT_ID, contentId);
        bundle.setParam(KEY_POSITION, position);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(KEY_UUID, uuid);
            json.put(KEY_TIMESTAMP, timestamp);
            json.put(KEY_KIND, getKind());
            json.put(KEY_CONTENT_ID, contentId);
            json.put(KEY_POSITION, position);
        }
        catch (JSONException e)
        {
            LibraryLogger.log(PrimaryEvent.class.getSimpleName(), LibraryLogger.SecurityLevel.LOW, contentId, e);
        }
        return json;
    }
}
