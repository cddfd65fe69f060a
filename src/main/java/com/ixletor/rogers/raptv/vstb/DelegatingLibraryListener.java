/*
 * Forwards each library callback (start, stop, error and new-version notice) unchanged to a
 * wrapped listener. A subclass can override one callback, do its own work, then call super so the
 * wrapped listener still hears about it.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * Library listener that delegates all calls.
 */
class DelegatingLibraryListener implements LibraryManager.LibraryListener {
    /**
     * The delegate is fixed for the object's lifetime and receives every forwarded call; a null
     * delegate makes each callback throw a NullPointerException.
     */
    public DelegatingLibraryListener(LibraryManager.LibraryListener listener) {
        delegate = listener;
    }

    // *********************************************** Fields ***************************************************

    /**
     * Delegate.
     */
    private final LibraryManager.LibraryListener delegate;


    // *********************************************** Overrides ***************************************************

    @Override
    public void onLibraryStarted() {
        delegate.onLibraryStarted();
    }

    @Override
    public void onLibraryStopped() {
        delegate.onLibraryStopped();
    }

    @Override
    public void onLibraryError(QPError error) {
        delegate.onLibraryError(error);
    }

    @Override
    public void onNewVersionAvailable(boolean isForced, String version, String availableUpdates) {
        delegate.onNewVersionAvailable(isForced, version, availableUpdates);
    }

}
