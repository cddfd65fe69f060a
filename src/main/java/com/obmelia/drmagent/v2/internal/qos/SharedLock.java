/*
 * Collects QoS events into one QOSInfo per session id, creating it on the first event and dropping
 * it when the session ends. All map access is synchronized on the map, so events from different
 * threads can be reported while information is retrieved. The enabled flag is checked before any
 * locking.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.internal.qos.events.QosEvent;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gathers the QoS events of every playback session under one lock, shared by the content items,
 * the native callbacks and the download threads. Events are dropped while QoS is disabled.
 */
public final class SharedLock implements QOSManager {
    private final Map<UUID, QOSInfo> sessions = new HashMap<UUID, QOSInfo>();
    /**
     * Volatile, because report reads it outside the lock.
     */
    private volatile boolean qosEnabled;

    @Override
    public boolean isQOSEnabled() {
        return qosEnabled;
    }

    public void setQOSEnabled(final boolean enabled) {
        qosEnabled = enabled;
    }

    /**
     * Adds the event to its session's information.
     */
    public void report(final QosEvent event) {
        // Disabled QoS and events without a session are dropped before the lock is taken; they are
        // not queued for later.
        if (!qosEnabled || event.sessionId == null) {
            return;
        }
        synchronized (sessions) {
            QOSInfo info = sessions.get(event.sessionId);
            // Created on the session's first event.
            if (info == null) {
                info = new QOSInfo();
                sessions.put(event.sessionId, info);
            }
            event.addTo(info);
        }
    }

    /**
     * Same as {@link #report(QosEvent)}; the native callbacks report through this name.
     */
    public void reportEvent(final QosEvent event) {
        report(event);
    }

    /**
     * Drops the information of a session that has ended.
     */
    public void sessionEnded(final UUID sessionId) {
        synchronized (sessions) {
            // A later event with the same id starts a new, empty QOSInfo.
            sessions.remove(sessionId);
        }
    }

    @Override
    public QOSInfo retrieveQOSInfo(final UUID sessionId) {
        synchronized (sessions) {
            // Returns the stored instance, which later reports keep adding to; null for an unknown
            // or ended session.
            return sessions.get(sessionId);
        }
    }
}
