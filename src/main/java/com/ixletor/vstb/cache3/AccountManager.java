/*
 * Holds tracking events in memory as a process-wide singleton. All list access is synchronized on
 * the instance, and loadAll returns a copy, so callers can iterate while events are added or
 * deleted.
 */
package com.ixletor.vstb.cache3;

import com.ixletor.vstb.tracking.TrackingEvent;

import java.util.ArrayList;

/**
 * Keeps the tracking events that wait to be sent.
 */
public final class AccountManager {

    private static AccountManager instance;

    private final ArrayList<TrackingEvent> events = new ArrayList<TrackingEvent>();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public synchronized ArrayList<TrackingEvent> loadAll() {
        return new ArrayList<TrackingEvent>(events);
    }

    public synchronized void save(TrackingEvent event) {
        events.add(event);
    }

    public synchronized void delete(TrackingEvent event) {
        // Removes one matching event, found by equals.
        events.remove(event);
    }

    public synchronized void clear() {
        events.clear();
    }

    /**
     * Drops the singleton so the next getInstance starts with an empty list; the old instance's
     * events are not cleared here.
     */
    public void close() {
        synchronized (AccountManager.class) {
            instance = null;
        }
    }
}
