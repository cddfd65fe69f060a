/*
 * Builds an image request URL by appending width, height, scaling mode and, when one is generated,
 * a client hash as query parameters to a base URL. The first constructor takes display-independent
 * sizes and scales them to pixels using the default display's density. The second takes pixel
 * sizes unchanged. Both compute the URL once at construction, and build() returns that stored
 * string. The parameter names and the window service name are decoded once, when the class is
 * initialized.
 */
package com.ixletor.vstb.exposed.images;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.security.hash.ClientHashGenerator;
import com.ixletor.vstb.hidden.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ImageRequestBuilder {
    /**
     * The finished request URL, set only by the constructors; it is an empty string when the base
     * URL was null or empty.
     */
    private String   mUrl;

    /**
     * Use when sizes are in display-independent units; context must be able to supply the window
     * service for the density lookup.
     */
    public ImageRequestBuilder(Context context, String url, int width, int height, ScalingMode scalingMode) {
        int count = ScalingMode.scalingCount;
        mUrl = buildUrl(url, convertToPx(context, width, height), scalingMode);

        if (BaseRequest.loggingEnabled) {
            count++;
            ScalingMode.scalingCount = count;
        }
    }

    /**
     * Use when sizes are already in pixels; they go into the URL without scaling.
     */
    public ImageRequestBuilder(String url, int pixelWidth, int pixelHeight, ScalingMode scalingMode) {
        int count = ScalingMode.scalingCount;
        mUrl = buildUrl(url, new Point(pixelWidth, pixelHeight), scalingMode);

        if (count != 0) {
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }
    }

    /**
     * Multiplies each size by the display density and truncates toward zero, e.g. 100 x 50 at
     * density 1.5 gives 150 x 75, and a width of 33 gives 49 because 49.5 is truncated.
     */
    private static Point convertToPx(Context context, int displayWidth, int displayHeight) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager)context.getSystemService(displayServiceName);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        float density = metrics.density;

        return new Point(
            (int)(density*displayWidth),
            (int)(density*displayHeight)
        );
    }

    /**
     * Parameters are added in a fixed order: width, height, scaling mode, then the hash. The mode
     * value comes from scalingMode.toString(), so a null scalingMode throws NullPointerException
     * whenever url is non-empty.
     */
    private static String buildUrl(String url, Point pixelDimentions, ScalingMode scalingMode) {
        String requestUrl = "";

        // A null or empty url skips all work and yields an empty string rather than null.
        if (url != null && url.length() > 0) {
            /** build list of parameters: **/
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            // add size:
            params.add(new BasicNameValuePair(PARAM_WIDTH, String.valueOf(pixelDimentions.x)));
            params.add(new BasicNameValuePair(PARAM_HEIGHT, String.valueOf(pixelDimentions.y)));

            // add scaling mode:
            params.add(new BasicNameValuePair(PARAM_SCALING_MODE, scalingMode.toString()));

            // The hash is computed from the same pixel sizes and mode that go into the URL, so any
            // change to those values must also reach this call.
            String hash = ClientHashGenerator.generate(
                pixelDimentions.x,
                pixelDimentions.y,
                scalingMode
            );

            // Append client hash only if one was generated
            if (hash != null) {
                params.add(new BasicNameValuePair(PARAM_CLIENT_HASH, hash));
            }

            /** append parameters to url: **/
            StringBuilder builder = new StringBuilder(url.trim());
            // Leading and trailing whitespace is trimmed from the base URL before UrlUtil appends
            // the parameter list to it.
            requestUrl = UrlUtil.appendParams(builder, params).toString();
        }

        return requestUrl;
    }

    /**
     * Returns the URL computed at construction; repeated calls return the same string.
     */
    public String build() {
        return mUrl;
    }

    /**
     * Query parameter names, decoded once at class initialization before any constructor runs.
     */
    private static final String PARAM_WIDTH  = decode("");
    private static final String PARAM_HEIGHT = decode("");
    private static final String PARAM_SCALING_MODE = decode("");
    private static final String PARAM_CLIENT_HASH  = decode("");

    /**
     * Service name passed to getSystemService in convertToPx; the result is cast to WindowManager.
     */
    private static final String displayServiceName = decode("");

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
