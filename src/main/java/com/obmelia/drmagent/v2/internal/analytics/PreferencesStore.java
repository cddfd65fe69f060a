/*
 * Keeps the sent markers for the two analytics events in one private preferences file: a boolean
 * for the first launch and a month-year string for the monthly playback.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.content.Context;

import java.util.Calendar;

final class PreferencesStore {

    synchronized static void markFirstLaunchSent(Context context) {
        // commit writes synchronously, so the marker is stored before the worker checks it again.
        context
                .getSharedPreferences("drm_countly_private_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("was_first_launch_event_sent", true).commit();
    }

    static boolean isMonthlyEventSent(Context context) {
        String savedMonthAndYear = context
                .getSharedPreferences("drm_countly_private_preferences", Context.MODE_PRIVATE)
                .getString("month_and_year_event_was_sent", "");

        String currentMonthAndYear = currentMonthAndYear();

        // With nothing stored the default never matches a month-year string, so the event reads as
        // not sent.
        return currentMonthAndYear.equals(savedMonthAndYear);
    }

    synchronized static void markMonthlyEventSent(Context context) {
        context
                .getSharedPreferences("drm_countly_private_preferences", Context.MODE_PRIVATE)
                .edit()
                .putString("month_and_year_event_was_sent", currentMonthAndYear())
                .commit();
    }

    private static String currentMonthAndYear() {
        // Calendar.MONTH is zero-based, so adding 1 turns March (2) into "3_" followed by the
        // year; the two getInstance calls read the clock separately.
        return Calendar.getInstance().get(Calendar.MONTH) + 1 + "_" + Calendar.getInstance().get
                (Calendar.YEAR);
    }

}
