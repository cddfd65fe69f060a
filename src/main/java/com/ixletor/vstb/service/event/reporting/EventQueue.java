/*
 * Singleton list of event strings whose methods all synchronize on the instance, so adds, reads
 * and resets never interleave.
 */
package com.ixletor.vstb.service.event.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's internal events, in the order they were reported, up to {@link #CAPACITY}; the
 * oldest are dropped first.
 */
public final class EventQueue {

    public static final int CAPACITY = 200;

    private static EventQueue instance;

    private final List<String> events = new ArrayList<String>();

    private EventQueue() {
    }

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public synchronized void add(String event) {
        // At capacity the oldest entry goes first: the 201st add drops the first event, so the
        // size stays at 200.
        if (events.size() == CAPACITY) {
            events.remove(0);
        }
        events.add(event);
    }

    public synchronized List<String> getEvents() {
        // Returns a copy, so callers can iterate it while other threads keep adding.
        return new ArrayList<String>(events);
    }

    public synchronized void reset() {
        events.clear();
    }
}
