// Stand-in for the media SDK's push message service (an outside push service): it only records
// that it was started; no push messages arrive.
package com.ixletor.vstb.service.push;

public final class PushMessageManager {

    private static PushMessageManager instance;

    private volatile boolean started;

    private PushMessageManager() {
    }

    public static synchronized PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
