package com.ixletor.rogers.raptv.application.service.model;

import com.ixletor.rogers.raptv.model.BaseContent;

import java.io.Serializable;

/**
 * Serializing succeeds only if the runtime type of content is serializable too.
 */
public final class Heartbeat implements Serializable {

    private BaseContent content;
    private int position;
    private int duration;
    private boolean enabled;
    private String sessionId;

    public final BaseContent getContent() {
        return content;
    }

    public final void setContent(BaseContent content) {
        this.content = content;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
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

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The update interval in milliseconds, which the play response parser keeps as the position.
     */
    public final int getInterval() {
        return position;
    }

    /**
     * The number of missing heartbeats allowed, which the play response parser keeps as the
     * duration.
     */
    public final int getMaxFailures() {
        return duration;
    }

    /**
     * All three must be set: a zero position or duration, or a null session id, makes it invalid;
     * enabled is not checked.
     */
    public final boolean isValid() {
        return (duration != 0 && sessionId != null && position != 0);
    }
}
