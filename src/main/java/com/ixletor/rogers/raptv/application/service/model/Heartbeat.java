/*
 * Bundles the settings for a playback heartbeat: the content it concerns, an interval, a maximum
 * failure count, an enabled flag and a session id. Callers fill it through plain setters, and
 * isValid then checks the numeric fields and the session id. It implements Serializable so it can
 * be serialized inside PlaybackInfo.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.ixletor.rogers.raptv.model.BaseContent;

import java.io.Serializable;

public final class Heartbeat implements Serializable {

    /**
     * Serializing a Heartbeat also serializes this object, which fails at runtime unless
     * BaseContent is itself serializable.
     */
    private BaseContent content;
    private int interval;
    private int maxFailures;
    private boolean enabled;
    private String sessionId;

    public final BaseContent getContent() {
        return content;
    }

    public final void setContent(BaseContent content) {
        this.content = content;
    }

    public final int getInterval() {
        return interval;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getMaxFailures() {
        return maxFailures;
    }

    public final void setMaxFailures(int maxFailures) {
        this.maxFailures = maxFailures;
    }

    /**
     * All three must be set: a zero interval or failure count, or a null session id, makes it invalid;
     * enabled is not checked.
     */
    public final boolean isValid() {
        return (maxFailures != 0 && sessionId != null && interval != 0);
    }
}
