package com.ixletor.vstb.hidden.internal;

import android.util.Log;

import com.ixletor.vstb.core.LoggingSettings;

/**
 * The library's log. Messages go to the Android log when logging is enabled and their security
 * level is not above the level the library allows ({@link LoggingSettings#securityLevel}).
 */
public final class LibraryLogger {

    /**
     * How sensitive a message is.
     */
    public enum SecurityLevel {
        LOW, MEDIUM, HIGH;

        public static boolean isDebugLevel;
        public static boolean toggleFlag;
    }

    /**
     * The Android log priority a message is written at.
     */
    public enum LogLevel {
        DETAIL, ERROR, INFO, NONE
    }

    public static boolean logTasks;

    private static volatile boolean sEnabled;
    private static volatile String sBaseTag = "";

    private LibraryLogger() {
    }

    /**
     * Sets the tag that prefixes every message's own tag.
     */
    public static void init(String baseTag) {
        sBaseTag = baseTag;
    }

    public static void setLoggingEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(String tag, SecurityLevel level, String message) {
        log(tag, LogLevel.DETAIL, level, message, null);
    }

    public static void log(String tag, SecurityLevel level, Object message) {
        log(tag, LogLevel.DETAIL, level, String.valueOf(message), null);
    }

    public static void log(String tag, SecurityLevel level, String message, Throwable throwable) {
        log(tag, LogLevel.ERROR, level, message, throwable);
    }

    public static void log(String tag, SecurityLevel level, String message, Thread thread) {
        log(tag, LogLevel.DETAIL, level, message + " [" + thread.getName() + "]", null);
    }

    public static void log(String tag, LogLevel logLevel, SecurityLevel level, String message) {
        log(tag, logLevel, level, message, null);
    }

    private static void log(String tag, LogLevel logLevel, SecurityLevel level, String message, Throwable throwable) {
        if (!sEnabled || logLevel == LogLevel.NONE || level.ordinal() > LoggingSettings.securityLevel.ordinal()) {
            return;
        }
        String fullTag = sBaseTag + "/" + tag;
        switch (logLevel) {
            case ERROR:
                Log.e(fullTag, message, throwable);
                break;
            case INFO:
                Log.i(fullTag, message, throwable);
                break;
            default:
                Log.d(fullTag, message, throwable);
                break;
        }
    }
}
