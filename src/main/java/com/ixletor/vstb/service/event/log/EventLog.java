/*
 * Lazily created singleton whose record passes a name and a detail straight to the EventReporter
 * singleton, keeping no state of its own.
 */
package com.ixletor.vstb.service.event.log;

import com.ixletor.vstb.service.event.reporting.EventReporter;

/**
 * Records download events (a name and a detail) to the library's event reporter.
 */
public final class EventLog {

    private static EventLog instance;

    private EventLog() {
    }

    /**
     * synchronized, so racing first calls still share one instance.
     */
    public static synchronized EventLog getInstance() {
        if (instance == null) {
            instance = new EventLog();
        }
        return instance;
    }

    public void record(String name, String detail) {
        EventReporter.getInstance().report(name, detail);
    }
}
