package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.vstb.exposed.images.ImageRequestBuilder;
import com.ixletor.vstb.exposed.images.ScalingMode;

/**
 * 
 * <p>
 * A key for associating requests with bitmaps.
 * </p>
 * 
 * 
 */

public final class ImageRequestKey {
    private final String baseUrl;
    private final String cacheKey;
    private final ScalingMode scalingMode;
    private String cachedUrl;
    private final int width;
    private final int height;

    /**
     * 
     * <p>
     * Constructs a new key.
     * </p>
     * 
     * @param baseUrl
     *            The base url
     * @param width
     *            The width to request.
     * @param height
     *            The height to request.
     * @param scalingMode
     *            the scaling mode to use. Use {@code null} for the base url
     */
    public ImageRequestKey(String baseUrl, int width, int height, ScalingMode scalingMode) {
        this.baseUrl = baseUrl;
        this.width = width;
        this.height = height;
        this.scalingMode = scalingMode;

        // With no scaling mode the key is just the base url, so keys for different sizes of the
        // same url collide. Example: url "u", 320x180, mode M gives
        // "uwidth=320height=180scalingMode=M".
        StringBuilder cacheKeyBuilder = new StringBuilder(this.baseUrl);
        if (scalingMode != null) {
            cacheKeyBuilder.append("width=");
            cacheKeyBuilder.append(width);
            cacheKeyBuilder.append("height=");
            cacheKeyBuilder.append(this.height);
            cacheKeyBuilder.append("scalingMode=");
            cacheKeyBuilder.append(this.scalingMode);
        }
        cacheKey = cacheKeyBuilder.toString();
    }

    /**
     * 
     * @return the url key
     */
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * @return The absolute bitmap location
     */
    public String getUrl() {
        // The url is built lazily and cached. This is not synchronized, so two threads may both
        // build it, with the same result.
        if (cachedUrl == null) {
            if (scalingMode != null) {
                cachedUrl = new ImageRequestBuilder(baseUrl, width, height, scalingMode).build();
            } else {
                cachedUrl = baseUrl;
            }
        }
        return cachedUrl;
    }
}
