/*
 * Checks a device for two kinds of tampering signs through two static lookups. Each lookup returns
 * the names from a fixed list that match, or an empty list when none do. One asks the package
 * manager about each listed package. The other asks the context's class loader for each listed
 * class. Neither keeps any state, so they can be called in any order and as often as needed.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Java side of the secure device check: looks for installed root management applications and
 * for hooking frameworks loaded into the process.
 */
final class RootDetection {
    private static final List<String> BLACKLISTED_APPLICATIONS = Arrays.asList(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate"
    );

    private static final List<String> BLACKLISTED_JAVA_CLASSES = Arrays.asList(
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS"
    );

    private RootDetection() {
    }

    /**
     * @return the blacklisted applications installed on the device
     */
    static List<String> findBlackListedApplications(final Context context) {
        final List<String> found = new ArrayList<String>();
        final PackageManager packageManager = context.getPackageManager();
        for (String packageName : BLACKLISTED_APPLICATIONS) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the add means the package exists. Flags 0 asks for no extra package
                // details.
                packageManager.getPackageInfo(packageName, 0);
                found.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return found;
    }

    /**
     * @return the blacklisted classes that can be loaded in this process
     */
    static List<String> findBlackListedJavaPackages(final Context context) {
        final List<String> found = new ArrayList<String>();
        for (String className : BLACKLISTED_JAVA_CLASSES) {
            try {
                // Passing false loads the class without running its static initializer, so this
                // only tests whether the app's class loader can find it.
                Class.forName(className, false, context.getClassLoader());
                found.add(className);
            } catch (ClassNotFoundException e) {
                // not present
            }
        }
        return found;
    }
}
