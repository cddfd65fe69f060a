package com.ixletor.rogers.raptv.application.service.model;

import java.io.Serializable;

/**
 * Object representing a VideoAd off the Playback response.
 */
public final class VideoAd implements Serializable {

    /**
     * Both fields keep their defaults, null and 0, until the setters run.
     */
    private String url;

    private int offsetSeconds;

    /**
     * Gets the video ad url.
     * @return The video ad url.
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Sets the video ad url.
     * @param url The video ad url.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the offset in seconds.
     * @return The offset in seconds.
     */
    public final int getOffsetSeconds() {
        return this.offsetSeconds;
    }

    /**
     * Sets the offset in seconds.
     * @param offsetSeconds The offset in seconds.
     */
    public final void setOffsetSeconds(int offsetSeconds) {
        this.offsetSeconds = offsetSeconds;
    }

}
