/*
 * Holds the log level in a mutable static, starting from LibraryConfig.LOG_LEVEL when the class
 * loads.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.hidden.internal.LibraryLogger;

/**
 * The highest security level of the messages that the library logs.
 */
public final class LoggingSettings {

    public static LibraryLogger.SecurityLevel securityLevel = LibraryConfig.LOG_LEVEL;

    private LoggingSettings() {
    }
}
