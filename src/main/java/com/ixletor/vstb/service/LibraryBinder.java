package com.ixletor.vstb.service;

import android.os.Binder;

/**
 * Basic binder for the parent library service that provides a handle to it when it is bound
 */
public class LibraryBinder extends Binder {
    final LibraryService service;

    public LibraryBinder(LibraryService service) {
        this.service = service;
    }

    public LibraryService getService() {
        return service;
    }
}
