/*
 * A session id and URI, with an optional fragment download, that SharedLock groups by session;
 * subclasses extend addTo to record what else they carry.
 */
package com.obmelia.drmagent.v2.internal.qos.events;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

/**
 * A QoS event of a playback session; this base class carries a media fragment download.
 */
public class QosEvent {
    public final UUID sessionId;
    public final URI uri;
    /**
     * Not final and may be set after construction; it is only recorded when it is non-null at the
     * time addTo runs.
     */
    public QOSInfo.MediaFragmentDownload fragmentDownload;

    public QosEvent(final UUID sessionId, final URI uri) {
        this.sessionId = sessionId;
        this.uri = uri;
    }

    /**
     * Adds what this event carries to the session's information.
     */
    public void addTo(final QOSInfo info) {
        if (fragmentDownload != null) {
            info.mMediaFragmentDownloads.add(fragmentDownload);
        }
    }
}
