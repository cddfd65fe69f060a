/*
 * Shares one java.util.Timer for the library's scheduled work, made on first use. pauseAll cancels
 * it and clears the field, so the next getTimer makes a fresh timer. shutdown does the same under
 * the class lock and drops the singleton.
 */
package com.ixletor.vstb.cache3;

import java.util.Timer;

/**
 * The library's timer, for its delayed and repeated tasks.
 */
public final class TimerManager {

    private static TimerManager instance;

    private Timer timer;

    private TimerManager() {
    }

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public synchronized Timer getTimer() {
        if (timer == null) {
            // Passing true makes the timer thread a daemon, so it does not keep the JVM running.
            timer = new Timer(true);
        }
        return timer;
    }

    /**
     * Cancels the scheduled tasks; a new timer is made on the next use.
     */
    public synchronized void pauseAll() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer accepts no new tasks, so the field is cleared to keep getTimer
            // from ever returning it.
            timer = null;
        }
    }

    public void shutdown() {
        synchronized (TimerManager.class) {
            pauseAll();
            instance = null;
        }
    }
}
