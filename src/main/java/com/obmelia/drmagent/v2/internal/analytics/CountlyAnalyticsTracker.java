/*
 * Records two analytics events and delivers them to a remote server on a background thread. Each
 * record call builds an event from the caller's map and then calls startSending, which starts a
 * worker only when none is running. The worker retries every pending event every 30 minutes until
 * neither is pending. An event counts as pending while it has been recorded in this instance and
 * the shared preferences do not yet mark it as sent, so the first-launch event goes out once while
 * its flag stays stored and the playback event goes out once per calendar month. Events live only
 * in memory, so a new instance must record them again.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class CountlyAnalyticsTracker implements AnalyticsTracker {

    /**
     * Null until the matching record method runs; the worker thread reads whichever value is
     * current on each pass.
     */
    private Event firstLaunchEvent, monthlyPlaybackEvent;
    private Context context;
    private String serverUrl;
    private String appKey;
    private String deviceId;
    private Thread thread;
    /**
     * Pause between retry passes: 30 × 60 × 1000 = 1,800,000 ms.
     */
    private int interval = 30 * 60 * 1000; // 30 minutes

    private CountlyAnalyticsTracker() {
        super();
    }

    public CountlyAnalyticsTracker(Context context, String serverURL, String APP_KEY) {
        // The checks run before any field is set. The device id below is the package name, an
        // underscore and the ANDROID_ID setting.
        if (context == null) {
            throw new AnalyticsException("Context is null");
        }
        if (!Utils.isValidUrl(serverURL)) {
            throw new AnalyticsException("serverURL is not valid");
        }
        if (APP_KEY.length() == 0) {
            throw new AnalyticsException("APP_KEY is empty");
        }
        this.context = context;
        this.serverUrl = serverURL;
        this.appKey = APP_KEY;

        // Sets device ID
        this.deviceId = context.getPackageName() + "_" + Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public final void recordFirstLaunch(Map<String, String> extraInfo) {
        firstLaunchEvent = Event.create(context.getPackageName() + "-FirstLaunchEvent", extraInfo);
        startSending();
    }

    @Override
    public final void recordMonthlyPlayback(Map<String, String> extraInfo) {
        monthlyPlaybackEvent = Event.create(context.getPackageName() + "-MonthlyPlaybackEvent",
                extraInfo);
        startSending();
    }

    private void startSending() {

        // Starts a worker when none exists yet, or when the previous one has finished and an event
        // is pending; a live worker picks up newly recorded events on its next pass.
        if (thread == null || !thread.isAlive() && (isFirstLaunchPending() || isMonthlyPlaybackPending())) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean loop = true;
                    while (loop) {
                        try {
                            if (isFirstLaunchPending()) {
                                if (HttpSender.sendEvent(deviceId, serverUrl, appKey,
                                        firstLaunchEvent)) {
                                    // Success marks this as sent
                                    PreferencesStore.markFirstLaunchSent(context);
                                }
                            }

                            if (isMonthlyPlaybackPending()) {
                                if (HttpSender.sendEvent(deviceId, serverUrl, appKey,
                                        monthlyPlaybackEvent)) {
                                    // Success marks this as sent
                                    PreferencesStore.markMonthlyEventSent(context);
                                }
                            }

                            // The loop ends only once neither event is pending; otherwise it
                            // sleeps for the interval and retries both.
                            if (!isFirstLaunchPending() && !isMonthlyPlaybackPending()) {
                                loop = false;
                                continue;
                            }
                            Thread.sleep(interval);
                        } catch (Exception e) {
                            // Any failure, including an IOException from the sender, is logged,
                            // and the loop goes on to its next pass.
                            Log.e(CountlyAnalyticsTracker.class.getSimpleName(), e.getMessage());
                        }
                    }
                }
            });

            thread.start();
        }


    }


    /**
     * Reads the same preferences file and key that PreferencesStore.markFirstLaunchSent writes;
     * the event is pending when it is not yet marked and has been recorded in this instance.
     */
    private boolean isFirstLaunchPending() {
        return !context.getSharedPreferences("drm_countly_private_preferences", Context
                .MODE_PRIVATE).getBoolean("was_first_launch_event_sent", false) &&
                firstLaunchEvent != null;
    }

    /**
     * Pending when recorded here and the stored month-year differs from the current one, so a new
     * month makes it pending again.
     */
    private boolean isMonthlyPlaybackPending() {
        return !PreferencesStore.isMonthlyEventSent(context) && monthlyPlaybackEvent != null;
    }

}
