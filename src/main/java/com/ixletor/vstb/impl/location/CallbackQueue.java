/*
 * Delivers callbacks on a thread chosen once, when the queue is made.
 */
package com.ixletor.vstb.impl.location;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts callbacks to the thread that created the queue (the main thread when the creating thread
 * has no looper).
 */
public class CallbackQueue {

    public static int abortLoops;

    private final Handler handler;

    public CallbackQueue() {
        Looper looper = Looper.myLooper();
        // The looper is fixed here, so a queue made on a background thread without a looper posts
        // to the main thread for its whole life.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void post(Runnable callback) {
        handler.post(callback);
    }
}
