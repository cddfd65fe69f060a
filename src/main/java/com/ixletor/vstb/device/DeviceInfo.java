/*
 * Gathers display and build facts about the device once, at construction, and keeps each as a
 * string for the getters. Static helpers read build properties and the used share of app storage
 * on every call. Log messages come from a table of strings decoded when the class loads. Each
 * measurement is read in its own try block, so one failure leaves just that field null and the
 * rest are still filled.
 */
package com.ixletor.vstb.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixletor.vstb.core.LibraryConfig;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.io.File;

import java.net.URLEncoder;

public class DeviceInfo {
    /**
     * Decoded strings indexed by position; the constructor uses entries 0 to 10 as log messages
     * and as a system service name.
     */
    private static final String[] STRINGS;
    private static final String TAG;
    private String density;
    private String screenHeight;
    private String screenWidth;
    private String xDpi;
    private String yDpi;
    private String refreshRate;
    private String deviceModel;
    private String osVersion;
    private String sdkVersion;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key is picked by the character's position modulo 5, so the same five keys
                // repeat along each string; XOR with the same key again restores the stored text.
                switch (position % 5) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
            }
            // Interning makes each decoded string share the pooled instance of any equal string.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        TAG = DeviceInfo.class.getSimpleName();
    }

    public DeviceInfo(Context context) {
        // A null context skips every read, leaving all fields null, and goes straight to the
        // closing log call.
        if (context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            try {
                this.density = Float.toString(displayMetrics.density);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[2], e);
            }
            try {
                this.screenHeight = Integer.toString(displayMetrics.heightPixels);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1], e);
            }
            try {
                this.screenWidth = Integer.toString(displayMetrics.widthPixels);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[9], e);
            }
            try {
                this.xDpi = Float.toString(displayMetrics.xdpi);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[8], e);
            }
            try {
                this.yDpi = Float.toString(displayMetrics.ydpi);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[6], e);
            }
            try {
                // The service name comes from the decoded table; a null service or one of the
                // wrong type throws inside the try, so refreshRate stays null.
                this.refreshRate = Float.toString(((WindowManager) context.getSystemService(STRINGS[10])).getDefaultDisplay().getRefreshRate());
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[5], e);
            }
            try {
                // Only the model is URL-encoded, with the single-argument form and the platform
                // default charset, so a model such as Model A is stored as Model+A; getModel
                // returns the raw value.
                this.deviceModel = URLEncoder.encode(Build.MODEL);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[4], e);
            }
            try {
                this.osVersion = Build.VERSION.RELEASE;
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[7], e);
            }
            try {
                this.sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[0], e);
            }
            // With a context and a zero RequestManager.flag the constructor returns here, so the
            // closing log entry is written only for a null context or a nonzero flag.
            if (RequestManager.flag == 0) {
                return;
            }
        }
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3]);
    }

    /**
     * The instance getters return what the constructor stored, or null where a read failed or no
     * context was given.
     */
    public String getDensity() {
        return this.density;
    }

    public String getScreenHeight() {
        return this.screenHeight;
    }

    public String getScreenWidth() {
        return this.screenWidth;
    }

    public String getXDpi() {
        return this.xDpi;
    }

    public String getYDpi() {
        return this.yDpi;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getRefreshRate() {
        return this.refreshRate;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * @return true when the library's files storage is used up to {@link LibraryConfig#QUOTA_THRESHOLD} percent
     */
    public static boolean isStorageFull() {
        File directory = LibraryManager.getApplicationContext().getFilesDir();
        // A total of zero counts as full; without that check, 0 times 100.0 over 0 would be NaN,
        // which compares false.
        long total = directory.getTotalSpace();
        // The used share is total minus usable space, times 100, over total: a total of 100 with
        // 20 usable gives 80.0, which is full when QUOTA_THRESHOLD is at most 80.
        return total == 0 || (total - directory.getUsableSpace()) * 100.0 / total >= LibraryConfig.QUOTA_THRESHOLD;
    }

    /**
     * Unlike the instance getters, these static helpers read Build fields on every call, with no
     * encoding and no caching.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
