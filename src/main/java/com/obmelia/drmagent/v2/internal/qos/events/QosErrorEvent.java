/*
 * Carries one playback or download error and adds it, along with any fragment download from the
 * base event, to a session's QOSInfo.
 */
package com.obmelia.drmagent.v2.internal.qos.events;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

/**
 * An error during playback or download.
 */
public class QosErrorEvent extends QosEvent {
    public final QOSInfo.Error error;

    public QosErrorEvent(final UUID sessionId, final URI uri, final QOSInfo.Error error) {
        super(sessionId, uri);
        this.error = error;
    }

    @Override
    public void addTo(final QOSInfo info) {
        // The base class runs first, so a fragment download set on this event is recorded as well.
        super.addTo(info);
        info.mErrors.add(error);
    }
}
