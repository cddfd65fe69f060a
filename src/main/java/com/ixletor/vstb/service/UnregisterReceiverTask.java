package com.ixletor.vstb.service;

import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.impl.location.LocationController;

/**
 * Unregisters the connectivity receiver and stops the location controller on the library thread
 */
class UnregisterReceiverTask implements Runnable {
    final LibraryService service;

    UnregisterReceiverTask(LibraryService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            this.service.unregisterReceiver(ConnectivityRegistry.getInstance());
        } catch (Exception e) {
            //ignore errors
        }

        ConnectivityRegistry.getInstance().unregister();

        LocationController.getInstance().stop();
    }
}
