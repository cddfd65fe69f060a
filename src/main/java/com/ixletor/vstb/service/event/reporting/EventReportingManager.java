/*
 * Holds one process-wide on/off flag that EventReporter reads before queueing each entry; start
 * and stop only set it, so calling either one twice changes nothing.
 */
package com.ixletor.vstb.service.event.reporting;

/**
 * Turns the recording of the library's internal events on and off (the service starts it when
 * the EVENT_REPORTING_ENABLED parameter is set).
 */
public final class EventReportingManager {

    private static EventReportingManager instance;

    /**
     * Volatile so that a change made on one thread is seen by reporters on other threads without
     * locking.
     */
    private volatile boolean started;

    private EventReportingManager() {
    }

    public static synchronized EventReportingManager getInstance() {
        if (instance == null) {
            instance = new EventReportingManager();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
