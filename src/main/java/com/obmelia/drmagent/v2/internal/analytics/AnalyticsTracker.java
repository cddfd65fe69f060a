/*
 * Contract for recording the first-launch and monthly-playback analytics events, each with extra
 * key-value details.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import java.util.Map;

public interface AnalyticsTracker {
    public void recordFirstLaunch(Map<String,String> extraInfo);
    public void recordMonthlyPlayback(Map<String,String> extraInfo);
}
