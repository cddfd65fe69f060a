/*
 * Describes one DRM header of a content item and tracks whether the native layer has bound a
 * handle to it, with 0 meaning unbound.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * One DRM header of a content item (a PlayReady header, for example), with the key and track it
 * belongs to and, once the native layer has opened it, the native handle bound to it.
 */
public final class DRMHeaderInfo {
    public String keyId;
    public int trackId;
    public int ivSize;
    public byte[] headerData;

    /**
     * The native handle, 0 while unbound.
     */
    private long nativeHandle;

    /**
     * A header to be read from the content itself when it is initialized.
     */
    public DRMHeaderInfo() {
    }

    /**
     * Sets only the header bytes; the key id stays null and the track id and IV size stay 0.
     */
    public DRMHeaderInfo(final byte[] headerData) {
        this.headerData = headerData;
    }

    public DRMHeaderInfo(final String keyId, final int trackId, final int ivSize, final byte[] headerData) {
        this.keyId = keyId;
        this.trackId = trackId;
        this.ivSize = ivSize;
        this.headerData = headerData;
    }

    public boolean isBound() {
        return nativeHandle != 0L;
    }

    /**
     * Binding 0 is the same as unbinding, because isBound only tests for a non-zero handle.
     */
    public void bind(final long handle) {
        nativeHandle = handle;
    }

    public void unbind() {
        nativeHandle = 0L;
    }

    public long getNativeHandlePointer() {
        return nativeHandle;
    }

    @Override
    public String toString() {
        // The header bytes are left out; the output only shows whether a handle is bound.
        return "DRMHeaderInfo{keyId='" + keyId + "', trackId=" + trackId + ", ivSize=" + ivSize + ", bound=" + isBound() + '}';
    }
}
