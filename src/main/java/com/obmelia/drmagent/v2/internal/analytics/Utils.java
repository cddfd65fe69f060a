/*
 * Small helpers for the analytics request: URL validation, the current epoch second, local hour
 * and weekday, and URL-encoded JSON for a list of events.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

final class Utils {

    static boolean isValidUrl(String url) {
        // Null or empty input is rejected; any other string that java.net.URL can parse, which
        // needs a known protocol, is accepted.
        if (url != null && url.length() > 0) {
            try {
                new URL(url);
                return true;
            } catch (MalformedURLException e) {
                // Do nothing
            }
        }
        return false;
    }

    static int currentTimeSeconds() {
        // Epoch milliseconds divided by 1000 and narrowed to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // Day of week mapping
    static int dayOfWeek() {
        // Calendar numbers Sunday 1 through Saturday 7; this maps Monday to 1 up to Saturday 6,
        // and Sunday to 0.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
            default:
                return 0;
        }
    }

    /**
     * Each event's toJson object goes into a JSON array whose text is URL-encoded as UTF-8; an
     * empty list gives the encoding of [].
     */
    static String encodeEvents(List<Event> events) {
        JSONArray jsonArray = new JSONArray();
        for (Event event : events) {
            jsonArray.put(event.toJson());
        }
        String eventsJson = jsonArray.toString();
        try {
            return URLEncoder.encode(eventsJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AnalyticsException(e.getMessage());
        }
    }
}
