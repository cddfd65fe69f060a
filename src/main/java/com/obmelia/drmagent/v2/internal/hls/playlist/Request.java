/*
 * Implemented by PlaylistMapper, which answers from its parse state.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

/**
 * A playlist prepared for the local proxy: its bytes and whether they may be served again.
 */
public interface Request {

    boolean isCacheable();

    byte[] getData();
}
