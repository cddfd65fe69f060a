/*
 * An IOException with no message or cause; only its type marks the failure as a local-file one.
 */
package com.ixletor.vstb.download;

import java.io.IOException;

/**
 * A download could not be written to, or read back from, its local file.
 */
public class LocalFileException extends IOException {

    private static final long serialVersionUID = 1L;

    public LocalFileException() {
        super();
    }
}
