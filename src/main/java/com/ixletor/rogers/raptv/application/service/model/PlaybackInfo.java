/*
 * Pairs a Heartbeat with the NodeCuePoints for one playback. Both references are stored and
 * returned as given, and serializing this object requires its parts to be serializable too.
 */
package com.ixletor.rogers.raptv.application.service.model;

import java.io.Serializable;
import java.util.List;

public final class PlaybackInfo implements Serializable {

    private Heartbeat heartbeat;

    private List<NodeCuePoint> cuePoints;

    public final Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public final void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    public final List<NodeCuePoint> getCuePoints() {
        return cuePoints;
    }

    public final void setCuePoints(List<NodeCuePoint> cuePoints) {
        this.cuePoints = cuePoints;
    }
}
