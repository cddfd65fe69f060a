/*
 * A mutable holder, filled from EXT-X-KEY attributes and read back by the writer. All fields start
 * null. isValid and isUsable combine them: for example, method AES-128 with no URI is valid but
 * not usable, and METHOD=NONE is neither.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import java.net.URI;

/**
 * The key of an EXT-X-KEY tag: its method, key URI and initialisation vector.
 */
public final class EncryptionKey {
    private String method;
    private URI uri;
    private String iv;

    public String getMethod() {
        return this.method;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(final URI uri) {
        this.uri = uri;
    }

    public String getIv() {
        return this.iv;
    }

    public void setIv(final String iv) {
        this.iv = iv;
    }

    /**
     * A key with METHOD=NONE (or none at all) ends encryption for the segments that follow.
     */
    public boolean isValid() {
        // The comparison is case-sensitive, so "none" counts as a valid method.
        return this.method != null && !"NONE".equals(this.method);
    }

    /**
     * A key can decrypt segments only when it is valid and says where the key is.
     */
    public boolean isUsable() {
        return isValid() && this.uri != null;
    }

    @Override
    public String toString() {
        return "EncryptionKey{method=" + this.method + ", uri=" + this.uri + ", iv=" + this.iv + "}";
    }
}
