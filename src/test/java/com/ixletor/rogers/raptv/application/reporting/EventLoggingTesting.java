/*
 * Keeps set-up shared by the event logging tests. initializeApp starts one back-end server for the
 * whole test run, points the app's configuration at it through a system property, and grants the
 * app's permissions. stopEventLogging undoes the reporting settings and clears that property. The
 * read helpers poll the SDK's SQLite store, retrying on SQLiteException, and waitFor polls a
 * condition for about 10 seconds before failing the test.
 */
package com.ixletor.rogers.raptv.application.reporting;

import android.app.Application;
import android.database.sqlite.SQLiteException;

import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting;
import com.ixletor.vstb.eventlogger.hidden.persistence.DataRecord;
import com.ixletor.vstb.eventlogger.hidden.persistence.EventSqliteStorageDAO;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * What the event logging tests share: the app initialized as its first screen does once its
 * permissions are granted, with the back end that it asks as it starts, and the events the SDK
 * has stored.
 */
public final class EventLoggingTesting {

    /**
     * Started once and kept, so that the start action that the app asks for as a test begins is
     * answered even after that test has ended.
     */
    private static BackendServer backend;

    private EventLoggingTesting() {
    }

    /**
     * Grants the app's permissions and initializes it, which loads the event logger plugin, starts
     * event logging and asks the back end's stand-in for the start action.
     */
    public static Application initializeApp() throws Exception {
        // Created only on the first call; every later call reuses the same server and its address.
        if (backend == null) {
            backend = new BackendServer(0).start();
        }
        // The property is set before the permissions are granted, so the initialization that
        // follows can read the server's address.
        System.setProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY, backend.getBaseUrl());
        SettingsTesting.grantAll();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Forgets the report server and the back end's address and stops event reporting, so that what
     * a test started does not reach into the tests that follow.
     */
    public static void stopEventLogging() {
        // The server URL and auth token are cleared before reporting is stopped, and the system
        // property is removed last.
        EventLoggerManager.setEventReportServerUrl(null);
        EventLoggerManager.setEventReportRequestAuthToken(null);
        EventLoggerManager.stopEventReporting();
        System.clearProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY);
    }

    /**
     * The stored events of the given name, as JSON, oldest first; read again while the app's own
     * helper may be creating the table at the same moment.
     */
    public static List<JSONObject> storedEvents(final String eventName) throws Exception {
        // Retries only on SQLiteException, 10 ms apart. The attempt with i == 100, the 101st,
        // rethrows, so a read gives up after about one second.
        for (int i = 0; ; i++) {
            try {
                final List<JSONObject> events = new ArrayList<JSONObject>();
                // A new DAO is made on each attempt, so each retry reads the store again from the
                // start.
                for (DataRecord record : new EventSqliteStorageDAO(RuntimeEnvironment.getApplication()).getAllEvents()) {
                    final JSONObject event = new JSONObject(record.getEvent());
                    // optString gives "" when "eventName" is missing, so such events never match a
                    // non-empty name.
                    if (eventName.equals(event.optString("eventName"))) {
                        events.add(event);
                    }
                }
                return events;
            } catch (SQLiteException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    /** Waits up to 10 s for the condition. */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 checks, 10 ms apart. The condition is checked once more in the assertion, so
        // a late success still passes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits up to 10 s for an event of the given name to be stored, and returns the first. */
    public static JSONObject waitForEvent(final String eventName) throws Exception {
        waitFor(() -> {
            try {
                return !storedEvents(eventName).isEmpty();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so failures are wrapped and
                // fail the wait at once rather than being retried.
                throw new IllegalStateException(e);
            }
        });
        // The store is read again after the wait, and the first matching event is returned.
        return storedEvents(eventName).get(0);
    }
}
