package com.ixletor.android.commons.logging;

import android.os.SystemClock;

import java.util.EmptyStackException;
import java.util.LinkedList;

/**
 * A simple mechanism for timing out-bound delays. That is, delays that are fed by remote systems
 * vs. large computational loads.
 *
 */
public class QuickTracer{
    /**
     * One open trace: the start time from the elapsed-realtime clock and the duration at which end
     * reports a breach.
     */
    private static class Trace{
        public long beginTimestamp;
        public long threshold;
    }
    public static class TracerThresholdExceededException extends RuntimeException{
        private static final long serialVersionUID = 8285601066438796774L;
        public TracerThresholdExceededException(final String msg){ super(msg); }
    }
    /**
     * Newest trace sits at the head, so nested start and end calls pair up last-in, first-out.
     */
    private LinkedList<Trace> mStack;
    private final boolean mFailSilently;
    
    /**
     * This tracer can be used to detect the duration of remote calls/responses. A threshold is used to determine when action
     * should be take if the action times to long with throwing an exception. There is an option to fail silently, which is
     * recommended for production builds.
     * @param failSilently If failSilently is true, exceptions due to time thresholds are suppressed. If
     * false, this behavior is exposed.
     */
    public QuickTracer(final boolean failSilently) {
        mStack = new LinkedList<QuickTracer.Trace>();
        mFailSilently = failSilently;
    }
    
    /**
     * Begins a new trace using the the threshold provided.
     * 
     * @param threshold The maximum amount of time a trace should execute before raising an exception (or failing silently).
     * @return A timestamp reference that marks the beginning of the trace. Warning: use the timestamp
     * carefully. It is meant to be used for complete duration traces and not traces between a begin and a middle position.
     */
    public synchronized long start(final long threshold){
        final Trace trace = new Trace();
        trace.beginTimestamp = SystemClock.elapsedRealtime();
        trace.threshold = threshold;
        // Pushing to the front matters because end removes from the front; the innermost start is
        // closed first.
        mStack.addFirst(trace);
        return trace.beginTimestamp;
    }
    
    /**
     * Begins a new trace with no threshold. A call to end will still return the timestamp, but will not raise an 
     * exception.
     */
    public synchronized long start(){
        // Long.MAX_VALUE as the threshold means the breach check in end can never fire, since a
        // duration cannot reach it.
        return this.start(Long.MAX_VALUE);
    }   
    
    /**
     * Ends the current trace, if any, and returns the trace duration.
     * 
     * @return The trace duration.
     * @throws IllegalStateException Thrown when the trace exceeds it's time threshold.
     * This exception will be suppressed if failSilently was provided as true to the constructor.
     */
    public synchronized long end(){
        // An end without a matching start throws EmptyStackException even when failing silently;
        // silence only covers threshold breaches.
        if(mStack.isEmpty()) throw new EmptyStackException();
        // The trace is popped before the threshold check, so a thrown breach still closes that
        // trace and the stack stays balanced.
        final Trace trace = mStack.remove();
        final long end = SystemClock.elapsedRealtime();
        final long duration = (end - trace.beginTimestamp);
        // The check uses greater-or-equal: with a threshold of 500 ms, a duration of exactly 500
        // ms already counts as a breach.
        if(!mFailSilently && duration >= trace.threshold){
            throw new IllegalStateException(String.format("The threshold has been met: %d >= %d", duration, trace.threshold));
        }
        return duration;
    }
}
