package com.ixletor.android.commons.logging;

/**
 * A common logging interface for dependency injection and abstraction.  Delegates can be created 
 * to suit specific logging goals.
 */
public interface QuickLogger {
    /**
     * Levels are listed from least to most severe; SL4JLoggerAdapter maps each one to the SLF4J
     * method of the same severity.
     */
    public enum LogLevel { DEBUG, INFO, WARNING, ERROR}; 
    
    public void d(final String msg, Object... args);
    public void i(final String msg, Object... args);
    public void w(final String msg, Object... args);
    public void e(final String msg, Object... args);
    
    /**
     * The message is a String.format pattern filled from args; the shorthand methods d, i, w and e
     * forward here with a fixed level.
     */
    public void log(final LogLevel level, final String message, Object... args);
}
