/*
 * Registers the connectivity receiver on the service and starts the location controller;
 * LibraryService.start posts it through its handler.
 */
package com.ixletor.vstb.service;

import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.impl.location.LocationController;

/**
 * Registers the connectivity receiver and starts the location controller on the library thread
 */
class RegisterReceiverTask implements Runnable {
    final LibraryService service;

    RegisterReceiverTask(LibraryService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.registerReceiver(ConnectivityRegistry.getInstance(), ConnectivityRegistry.getFilter());

        // The isStarted check keeps a repeated registration from starting the controller twice.
        if (!LocationController.getInstance().isStarted()) {
            LocationController.getInstance().start(LibraryService.instance);
        }
    }
}
