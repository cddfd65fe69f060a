package com.ixletor.rogers.raptv.application.reporting;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixletor.rogers.raptv.common.CommonApplication;
import com.ixletor.vstb.eventlogger.exposed.EventLoggerVstbPlugin;
import com.ixletor.vstb.eventlogger.hidden.persistence.DataRecord;
import com.ixletor.vstb.eventlogger.hidden.persistence.EventSqliteStorageDAO;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.plugins.PluginManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the event logging tests share: the app initialized as its first screen does once its
 * permissions are granted, and the events the SDK has stored.
 */
public final class EventLoggingTesting {

    private EventLoggingTesting() {
    }

    /**
     * Grants the app's permissions and initializes it, which loads the event logger plugin and
     * starts event logging. The active network gets a type name, as a device's has.
     */
    public static Application initializeApp() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        if (PluginManager.getInstance().isLoaded(EventLoggerVstbPlugin.class)) {
            // Loaded once a process: stop what an earlier test started, or put back what its
            // stopEventLogging took out.
            EventLoggerManager.stopEventReporting();
            new EventLoggerVstbPlugin().onLoad();
        }
        ((CommonApplication) app).initialize();
        return app;
    }

    /**
     * Forgets the report server, stops event reporting and takes the plugin back out of the event
     * logger, so that the test classes that follow, which do not initialize the app, find event
     * logging off as before.
     */
    public static void stopEventLogging() {
        EventLoggerManager.setEventReportServerUrl(null);
        EventLoggerManager.setEventReportRequestAuthToken(null);
        EventLoggerManager.stopEventReporting();
        EventLoggerManager.setEventLoggerPlugin(null);
    }

    /** The stored events of the given name, as JSON, oldest first. */
    public static List<JSONObject> storedEvents(final String eventName) throws Exception {
        final List<JSONObject> events = new ArrayList<JSONObject>();
        for (DataRecord record : new EventSqliteStorageDAO(RuntimeEnvironment.getApplication()).getAllEvents()) {
            final JSONObject event = new JSONObject(record.getEvent());
            if (eventName.equals(event.optString("eventName"))) {
                events.add(event);
            }
        }
        return events;
    }

    /** Waits up to 10 s for the condition. */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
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
                throw new IllegalStateException(e);
            }
        });
        return storedEvents(eventName).get(0);
    }
}
