/*
 * Carries one bitrate switch and adds it, along with any fragment download from the base event, to
 * a session's QOSInfo.
 */
package com.obmelia.drmagent.v2.internal.qos.events;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

/**
 * A bitrate switch during playback.
 */
public class QosBitrateEvent extends QosEvent {
    public final QOSInfo.BitrateSwitch bitrateSwitch;

    public QosBitrateEvent(final UUID sessionId, final URI uri, final QOSInfo.BitrateSwitch bitrateSwitch) {
        super(sessionId, uri);
        this.bitrateSwitch = bitrateSwitch;
    }

    @Override
    public void addTo(final QOSInfo info) {
        // The base class runs first, so a fragment download set on this event is recorded too.
        super.addTo(info);
        info.mBitrateSwitches.add(bitrateSwitch);
    }
}
