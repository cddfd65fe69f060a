package com.ixletor.vstb.core.flags;

/**
 * A flag that the session controller reads when the library stops.
 */
public final class LibraryFlags {

    public static boolean toggleReadyOnStop;

    private LibraryFlags() {
    }
}
