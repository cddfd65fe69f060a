package com.ixletor.rogers.raptv.compat;

import android.annotation.TargetApi;
import android.os.StrictMode;

public final class StrictModeCompat {

    /**
     * The class name is stored but never checked; availability depends only on the SDK being at
     * least 9.
     */
    private static ApiAvailability strictModeCheck = new ApiAvailability("android.os.StrictMode");

    public static boolean isStrictModeAvailable() {
        return strictModeCheck.isAvailable();
    }

    @TargetApi(9)
    public static void enableStrictMode() {
        StrictMode.enableDefaults();
        // Rebuilds the thread policy that enableDefaults just installed and sets it again
        // unchanged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).build());
    }

    @TargetApi(9)
    public static void disableStrictMode() {
        // permitAll lifts every thread restriction, while the VM policy set by enableDefaults
        // stays in place.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
