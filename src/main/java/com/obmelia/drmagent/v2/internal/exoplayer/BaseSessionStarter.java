/*
 * Runs session start work off the caller's thread: open stores the delegate and callback in
 * protected fields, then starts a new thread that calls performStart. Subclasses implement
 * performStart and use content, config, delegate and callback to report back.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;

public abstract class BaseSessionStarter implements ExoplayerDelegate.SessionOpener {

    protected final DRMContentImpl content;
    protected final HttpDataSourceFactory config;
    protected ExoplayerDelegate delegate;
    protected ExoplayerDelegate.SessionCallback callback;

    public BaseSessionStarter(DRMContentImpl content, HttpDataSourceFactory config) {
        this.content = content;
        this.config = config;
    }

    @Override
    public final void open(final ExoplayerDelegate delegate, ExoplayerDelegate.SessionCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                performStart();
            }
        }).start();
    }

    /**
     * Runs on the thread started by open, so delegate and callback are already set when it begins.
     */
    protected abstract void performStart();
}
