/*
 * Date helpers extending DateUtils: they read the installed package's build time and format
 * millisecond times as dates.
 */
package com.ixletor.rogers.raptv.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.time.DateUtils;

public final class BuildUtils extends DateUtils {

    public static long getBuildTime(Context context) {
        long buildDate = 0l;
        try {
            // The build time is taken as the modification time of classes.dex inside the installed
            // package file; a missing entry throws and leaves the result at 0.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            buildDate = ze.getTime();
        } catch (Exception e) {
            // build time stays 0 when it can't be read
        }
        return buildDate;
    }

    public static String formatTime(long timeInMillis) {
        // Uses the default locale and gives the date only, with no time of day; e.g. 0 shows the
        // epoch date in the device's time zone.
        DateFormat df = DateFormat.getDateInstance();

        Calendar expiryCalendar = Calendar.getInstance();
        expiryCalendar.setTimeInMillis(timeInMillis);
        Date date = expiryCalendar.getTime();

        return df.format(date);
    }
}
