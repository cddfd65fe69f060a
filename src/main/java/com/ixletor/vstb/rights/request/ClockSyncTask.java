/*
 * Each timer tick sends one request through the RequestManager, passing null, the ClockSyncManager
 * instance as handler and this class's name as tag.
 */
package com.ixletor.vstb.rights.request;

import com.ixletor.vstb.device.RequestManager;

import java.util.TimerTask;

/**
 * Asks the VSTB server for its time; the {@link ClockSyncManager} stores the answer.
 */
class ClockSyncTask extends TimerTask {

    @Override
    public void run() {
        RequestManager.getInstance().send(null, ClockSyncManager.getInstance(), ClockSyncTask.class.getSimpleName());
    }
}
