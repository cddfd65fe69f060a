/*
 * Holds an analytics event with a key, count, sum, local time fields and string segmentation, and
 * serializes it to a JSON object for the events request parameter. create stamps the current time,
 * hour and weekday and fixes count at 1 and sum at 0.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.os.Build;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Event {
    public String key;
    public int count;
    public double sum;
    public int timestamp;
    public int hour;
    public int dayOfWeek;
    public Map<String, String> segmentation;

    /**
     * JSON keys are key, count, timestamp, hour, dow, an optional segmentation and sum; a
     * JSONException is rethrown as AnalyticsException.
     */
    final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("count", count);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("hour", hour);
            jsonObject.put("dow", dayOfWeek);
            if (segmentation != null) {
                jsonObject.put("segmentation", new JSONObject(segmentation));
            }
            jsonObject.put("sum", sum);
        } catch (JSONException ex) {
            throw new AnalyticsException(ex.getMessage());
        }
        return jsonObject;
    }

    static Event create(String key, Map<String, String> userInfo) {

        Event e = new Event();
        e.key = key;
        e.timestamp = Utils.currentTimeSeconds();
        e.hour = Utils.currentHour();
        e.dayOfWeek = Utils.dayOfWeek();

        e.count = 1;
        e.sum = 0;

        // Puts the OS entries into the caller's own map, which then becomes the segmentation, so
        // the caller sees them too.
        userInfo.put("OS_type", "Android");
        if (Build.VERSION.RELEASE != null) {
            userInfo.put("OS_version", Build.VERSION.RELEASE);
        }
        e.segmentation = userInfo;

        return e;
    }

    @Override
    public final boolean equals(Object o) {
        boolean isEqual = false;
        // Compares key, timestamp, hour, weekday and segmentation; count and sum are not compared.
        if (o != null && o instanceof Event) {
            Event e = (Event) o;
            isEqual = (key == null ? e.key == null : key.equals(e.key)) &&
                    timestamp == e.timestamp &&
                    hour == e.hour &&
                    dayOfWeek == e.dayOfWeek &&
                    (segmentation == null ? e.segmentation == null : segmentation.equals(e.segmentation));
        }
        return isEqual;
    }
}
