/*
 * Sends one event to the analytics server as a pair of GET requests. The first is a begin-session
 * request carrying device metrics and the event; the second, an end-session request, is sent only
 * if the server answered the first with success. sendEvent wraps the event in a one-element list
 * for sendRequest, which is synchronized on the class so concurrent callers send one after
 * another. The boolean result reflects only the first request, and IOExceptions from it propagate
 * to the caller.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

final class HttpSender {

    static boolean sendEvent(String DEVICE_ID, String SERVER_URL, String APP_KEY,
                             Event e) throws IOException {
        List<Event> events = new ArrayList<Event>();
        events.add(e);
        return sendRequest(DEVICE_ID, SERVER_URL, APP_KEY, events);

    }

    private synchronized static boolean sendRequest(String DEVICE_ID, String SERVER_URL, String APP_KEY, List<Event> events) throws IOException {
        boolean isSuccess = false;
        // Start time for the session_duration sent with the end-session request.
        long start = System.currentTimeMillis();

        // Query values are the current epoch second, local hour and weekday, plus URL-encoded JSON
        // for metrics and events.
        URL u = new URL(SERVER_URL + "/i?"
                + "app_key=" + APP_KEY
                + "&device_id=" + DEVICE_ID
                + "&timestamp=" + Utils.currentTimeSeconds()
                + "&hour=" + Utils.currentHour()
                + "&dow=" + Utils.dayOfWeek()
                + "&begin_session=1"
                + "&metrics=" + Metrics.encodedDeviceMetrics()
                + "&events=" + Utils.encodeEvents(events)
        );
        HttpURLConnection urlConnection = openGetConnection(u);
        try {
            urlConnection.connect();

            // Retrieve the response from the server
            if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() < 300) {
                InputStream is = urlConnection.getInputStream();
                try {
                    // Read the response from the connection
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }

                    if (sb.length() != 0) {
                        // Success needs both words somewhere in the body, ignoring case; a 2xx
                        // reply with an empty or different body returns false.
                        if (sb.toString().toLowerCase().contains("result")
                                && sb.toString().toLowerCase().contains("success")) {
                            isSuccess = true;

                            long end = System.currentTimeMillis();
                            // Whole seconds, truncated: 1,500 ms gives 1, while 800 ms gives 0,
                            // and then session_duration is left out.
                            long duration = (end - start) / 1000;

                            HttpURLConnection urlConnection2 = null;
                            try {
                                // Assemble the URL for the end-of-session request
                                URL u2 = new URL(SERVER_URL + "/i?"
                                        + "app_key=" + APP_KEY
                                        + "&device_id=" + DEVICE_ID
                                        + "&timestamp=" + Utils.currentTimeSeconds()
                                        + "&hour=" + Utils.currentHour()
                                        + "&dow=" + Utils.dayOfWeek()
                                        + "&end_session=1"
                                        + ((duration > 0) ? "&session_duration=" + (duration) : ""));

                                // The end-session request is sent and only its status is read; its
                                // body is never read. Any failure here is ignored and does not change the
                                // result.
                                urlConnection2 = openGetConnection(u2);
                                urlConnection2.connect();
                                urlConnection2.getResponseCode();
                            } catch (IOException ex) {
                                // a failed end-of-session request is ignored
                            } finally {
                                if (urlConnection2 != null) {
                                    urlConnection2.disconnect();
                                }
                            }
                        }
                    }
                } finally {
                    // The input stream is closed before the outer finally disconnects the
                    // connection.
                    if (is != null) {
                        is.close();
                    }
                }
            }
        } finally {
            urlConnection.disconnect();
        }
        return isSuccess;
    }

    /**
     * Prepares an uncached GET with 30-second connect and read timeouts but does not connect it.
     */
    private static HttpURLConnection openGetConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        // Set timeouts
        urlConnection.setConnectTimeout(30000); // ms
        urlConnection.setReadTimeout(30000); // ms
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        return urlConnection;
    }


}
