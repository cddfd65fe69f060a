/*
 * Builds the URL-encoded metrics query value: a JSON object with _os set to Android and
 * _os_version taken from the platform release string.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class Metrics {

    static String encodedDeviceMetrics() {

        String deviceMetricsJson;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_os", "Android");
            jsonObject.put("_os_version", Build.VERSION.RELEASE);
        } catch (JSONException ex) {
            throw new AnalyticsException(ex.getMessage());
        }
        deviceMetricsJson = jsonObject.toString();
        try {
            // UTF-8 percent-encoding, so braces and quotes become escapes such as %7B and %22; any
            // failure is rethrown as AnalyticsException.
            return URLEncoder.encode(deviceMetricsJson, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new AnalyticsException(ex.getMessage());
        }

    }

}
