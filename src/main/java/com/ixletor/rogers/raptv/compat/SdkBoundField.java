/*
 * Binds a public field of a platform class that exists only from a given SDK level on. The
 * constructor looks up the field by reflection only when the running SDK reaches minSdk, and
 * getField refuses access below that level, so callers check isAvailable first. The shared
 * instances for orientation, UI-flag and serial constants are built when the class is first
 * initialized.
 */
package com.ixletor.rogers.raptv.compat;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public abstract class SdkBoundField<C, T> {

    public static final StaticFieldValue<ActivityInfo, Integer> landscapeOrientation;
    public static final StaticFieldValue<ActivityInfo, Integer> portraitOrientation;
    public static final StaticFieldValue<View, Integer> lowProfileFlag;
    public static final StaticFieldValue<View, Integer> statusBarHidden;
    public static final StaticFieldValue<Build, String> serial;

    private Field field;
    private int minSdk;

    /**
     * The marker byte is ignored; this package-visible constructor is what StaticFieldValue calls,
     * since the typed constructor is private.
     */
    SdkBoundField(int minSdk, Class targetClass, String fieldName, byte marker) {
        this(minSdk, targetClass, fieldName);
    }

    private SdkBoundField(int minSdk, Class<C> targetClass, String fieldName) {
        this.minSdk = minSdk;

        if (isAvailable()) {
            try {
                field = targetClass.getField(fieldName);
            } catch (NoSuchFieldException e) {
                // A field that is missing at or above minSdk fails construction, and inside the
                // static block this surfaces as a class initialization error.
                throw new RuntimeException(e);
            }
        }
    }

    public final boolean isAvailable() {
        return minSdk <= Build.VERSION.SDK_INT;
    }

    protected final Field getField() {
        if (!isAvailable()) {
            // Below minSdk the field was never looked up and is null, so this throws rather than
            // returning null.
            throw new IllegalStateException("Cannot get field because it is not available until SDK " + minSdk + " and we are SDK " + Build.VERSION.SDK_INT);
        }

        return field;
    }

    static {
        landscapeOrientation = new StaticFieldValue<ActivityInfo, Integer>(9, ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        portraitOrientation = new StaticFieldValue<ActivityInfo, Integer>(9, ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_PORTRAIT");
        // For example, lowProfileFlag needs SDK 14, so on SDK 11 its getField throws while
        // statusBarHidden, which needs 11, works.
        lowProfileFlag = new StaticFieldValue<View, Integer>(14, View.class, "SYSTEM_UI_FLAG_LOW_PROFILE");
        statusBarHidden = new StaticFieldValue<View, Integer>(11, View.class, "STATUS_BAR_HIDDEN");
        serial = new StaticFieldValue<Build, String>(9, Build.class, "SERIAL");
    }
}
