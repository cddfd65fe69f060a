package com.ixletor.android.commons.logging.impl;

import com.ixletor.android.commons.logging.QuickLogger;

import org.slf4j.Logger;

/**
 * Adapts QuickLogger to an SLF4J Logger, formatting messages itself before passing a finished
 * string on.
 */
public class SL4JLoggerAdapter implements QuickLogger {
    private Logger mSl4jLogger;
    
    public SL4JLoggerAdapter(final Logger sl4jLogger) {
        mSl4jLogger = sl4jLogger;
    }

    /**
     * Debug logging message.
     * <p>
     * String is first formatted using <code>String.format(fmt, args)</code> where the message
     * is logged as a single formatted string. One advantage of using <code>String.format</code>
     * over SL4J's <code>{}</code> formatting is the use of the <code>%</code> places. For
     * example <code>%f</code> saves an unnecessary call to get a float as a string before
     * being logged giving you more readable code.
     * 
     * @param format Format string for the logger message
     * @param args Arguments to replace <code>format</code> formatting placeholders
     */
    @Override
    public void d(final String format, final Object... args){
        log(LogLevel.DEBUG, format, args);
    }
    
    /**
     * Information logging message.
     * <p>
     * String is first formatted using <code>String.format(fmt, args)</code> where the message
     * is logged as a single formatted string. One advantage of using <code>String.format</code>
     * over SL4J's <code>{}</code> formatting is the use of the <code>%</code> places. For
     * example <code>%f</code> saves an unnecessary call to get a float as a string before
     * being logged giving you more readable code.
     * 
     * @param format Format string for the logger message
     * @param args Arguments to replace <code>format</code> formatting placeholders
     */
    @Override
    public void i(final String format, final Object... args){
        log(LogLevel.INFO, format, args);
    }
    
    /**
     * Warning logging message.
     * <p>
     * String is first formatted using <code>String.format(fmt, args)</code> where the message
     * is logged as a single formatted string. One advantage of using <code>String.format</code>
     * over SL4J's <code>{}</code> formatting is the use of the <code>%</code> places. For
     * example <code>%f</code> saves an unnecessary call to get a float as a string before
     * being logged giving you more readable code.
     * 
     * @param format Format string for the logger message
     * @param args Arguments to replace <code>format</code> formatting placeholders
     */
    @Override
    public void w(final String format, final Object... args){
        log(LogLevel.WARNING, format, args);
    }
    
    
    /**
     * Error logging message.
     * <p>
     * String is first formatted using <code>String.format(fmt, args)</code> where the message
     * is logged as a single formatted string. One advantage of using <code>String.format</code>
     * over SL4J's <code>{}</code> formatting is the use of the <code>%</code> places. For
     * example <code>%f</code> saves an unnecessary call to get a float as a string before
     * being logged giving you more readable code.
     * 
     * @param format Format string for the logger message
     * @param args Arguments to replace <code>format</code> formatting placeholders
     */
    @Override
    public void e(final String format, final Object... args) {
        log(LogLevel.ERROR, format, args);
    }
    
    @Override
    public void log(final LogLevel level, final String format, final Object... args){
        // Checking the level first skips the String.format cost for messages that would be dropped
        // anyway.
        if(!isEnabled(level)) return;
        String message;
        try{
            message = String.format(format, args);
        }catch(Exception e){ message = format; }
        
        switch(level){
            case DEBUG:
                mSl4jLogger.debug(message);
                break;
            case INFO:
                mSl4jLogger.info(message);
                break;
            case WARNING:
                mSl4jLogger.warn(message);
                break;
            case ERROR:
                mSl4jLogger.error(message);
                break;
        }
    }
    
    /**
     * A level with no matching case stays disabled, so log writes nothing for it.
     */
    private boolean isEnabled(final LogLevel level){
        boolean isEnabled = false;
        switch(level){
            case DEBUG:
                isEnabled = mSl4jLogger.isDebugEnabled();
                break;
            case INFO:
                isEnabled = mSl4jLogger.isInfoEnabled();
                break;
            case WARNING:
                isEnabled = mSl4jLogger.isWarnEnabled();
                break;
            case ERROR:
                isEnabled = mSl4jLogger.isErrorEnabled();
                break;
        }
        return isEnabled;
    }
}
