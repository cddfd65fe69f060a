/*
 * Every report, log and error call goes through one private record step. Each entry is always
 * written to LibraryLogger at LOW level, and it is added to the EventQueue singleton only while
 * EventReportingManager says reporting is started. The public methods differ only in how they
 * build the entry, which is the event alone or the event followed by one space and a detail or
 * error.
 */
package com.ixletor.vstb.service.event.reporting;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

/**
 * The library's internal analytics: each event or error is logged and, while event reporting is
 * started, kept in the {@link EventQueue}.
 */
public final class EventReporter {

    private static final String TAG = EventReporter.class.getSimpleName();

    private static EventReporter instance;

    private EventReporter() {
    }

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(String event) {
        record(event);
    }

    public void report(String event, String detail) {
        record(event + " " + detail);
    }

    public void reportEvent(String event) {
        record(event);
    }

    public void reportEvent(String event, String detail) {
        record(event + " " + detail);
    }

    public void reportError(String event, QPError error) {
        // The error is joined in by string concatenation, so its toString decides the text, and a
        // null error appends the word null.
        record(event + " " + error);
    }

    public void logEvent(String event) {
        record(event);
    }

    public void logError(String event, QPError error) {
        record(event + " " + error);
    }

    private void record(String entry) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, entry);
        // The flag is checked for each entry. An entry recorded while reporting is stopped is
        // still logged, but it is never queued, and it is not added later when reporting starts.
        if (EventReportingManager.getInstance().isStarted()) {
            EventQueue.getInstance().add(entry);
        }
    }
}
