/*
 * Drives EventReporter and PageViewEvent the way screens do, then reads each logged event back as
 * JSON through EventLoggingTesting.waitForEvent and checks its fields. setUp initializes the app
 * before every test and tearDown stops event logging after it, so each test runs between its own
 * start and stop of event logging. The ad test instead calls the SDK's EventLoggerManager
 * directly. It checks that a complete ad event is refused and that nothing is stored under its
 * name.
 */
package com.ixletor.rogers.raptv.application.reporting;

import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.initializeApp;
import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.stopEventLogging;
import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.AdPlaybackStartEvent;
import com.ixletor.vstb.hidden.eventlogging.events.model.AdvertisingParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's sign-in, page-view and error events, reported as the app's screens do, reach the SDK's
 * event logger and are stored in SQLite, with the data it attaches to every event. The app keeps
 * ad events out.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Before
    public void setUp() throws Exception {
        initializeApp();
    }

    @After
    public void tearDown() {
        stopEventLogging();
    }

    @Test
    public void signInIsStored() throws Exception {
        // Account info is set before the sign-in is reported, so the stored event's nested user
        // object carries "viewer" as its accountID.
        EventReporter.setUserAccountInfo("viewer", "1001", "regular");
        EventReporter.reportSignIn(SignInType.AUTOMATIC, true);

        JSONObject event = waitForEvent("USER_LOGIN");
        assertEquals(6, event.getInt("eventID"));
        // The enum SignInType.AUTOMATIC is stored as the string "auto" and the true flag as
        // "success", so neither the enum name nor the boolean appears in the log.
        assertEquals("auto", event.getString("loginLogoutTrigger"));
        assertEquals("success", event.getString("loginResult"));
        assertEquals(5001, event.getLong("appId"));
        assertEquals("viewer", event.getJSONObject("user").getString("accountID"));
    }

    @Test
    public void pageViewIsStored() throws Exception {
        PageViewEvent.SETTINGS.track();

        JSONObject event = waitForEvent("PAGE_VIEW");
        // The page field holds the enum constant's name as it stands.
        assertEquals("SETTINGS", event.getString("page"));
        assertEquals(21, event.getInt("eventID"));
    }

    @Test
    public void errorIsStoredWithItsCodeMessageAndBackEndMessage() throws Exception {
        // As the error dialog reports it: the message first, then the code.
        EventReporter.reportError("Playback failed", "E42", "stream refused", null, PageViewEvent.TECHNICAL_DIFFICULTIES);

        // The first argument ends up as clientErrorMessage and the second as errorCode, both
        // inside the error object, while the third goes into eventCustomData instead; the last
        // argument becomes the event's page.
        JSONObject event = waitForEvent("ERROR");
        assertEquals("TECHNICAL_DIFFICULTIES", event.getString("page"));
        assertEquals("E42", event.getJSONObject("error").getString("errorCode"));
        assertEquals("Playback failed", event.getJSONObject("error").getString("clientErrorMessage"));
        assertEquals("stream refused", event.getJSONObject("eventCustomData").getString("backEndErrorMessage"));
    }

    @Test
    public void adEventsAreKeptOutOfTheLog() throws Exception {
        AdPlaybackStartEvent event = new AdPlaybackStartEvent();
        event.setAdvertising(new AdvertisingParam("ad-1", "vast"));

        // validateRequiredData returning true shows the event has all its required data, so the
        // false from logEvent is a refusal of the ad event itself, and storedEvents confirms
        // nothing reached storage.
        assertFalse(EventLoggerManager.getInstance().logEvent(event));
        assertTrue(event.validateRequiredData());
        assertTrue(EventLoggingTesting.storedEvents("AD_PLAYBACK_START").isEmpty());
    }
}
