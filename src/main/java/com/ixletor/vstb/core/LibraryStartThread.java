/*
 * Fetches the service on its own thread, stores it as the manager's session, then starts it with
 * the manager's parameters, pending flag and handler.
 */
package com.ixletor.vstb.core;

import android.os.Handler;

import com.ixletor.vstb.service.LibraryService;

class LibraryStartThread extends Thread {
    final LibraryServiceManager manager;
    final Handler handler;

    LibraryStartThread(LibraryServiceManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.manager.session = LibraryService.getInstance().getService();
        this.manager.session.start(this.manager.parameters, this.manager.pendingStart, this.handler);
        // Cleared so the pending flag applies to this start only.
        this.manager.pendingStart = false;
    }
}
