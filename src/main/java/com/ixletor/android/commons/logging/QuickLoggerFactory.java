package com.ixletor.android.commons.logging;

import com.ixletor.android.commons.logging.impl.SL4JLoggerAdapter;

import org.slf4j.LoggerFactory;

/**
 * A simple factory that creates QuickLogger objects backed by SLF4J.
 */
public final class QuickLoggerFactory {
    /**
     * Creates a new logger for the class.
     * @param clazz The client class requesting the logger.
     * @return The created logger.
     */
    public static QuickLogger createLogger(final String clazz) {
        // Each call builds a new adapter around the SLF4J logger for that name, so callers should
        // keep the instance they get rather than calling this per log line.
        return new SL4JLoggerAdapter(LoggerFactory.getLogger(clazz));
    }

    /**
     * Private so the class stays a static-only factory.
     */
    private QuickLoggerFactory() {}
}
