/*
 * Checked exception built from a message, a message with its cause, or a cause alone, in which
 * case its message is taken from the cause.
 */
package com.ixletor.android.commons.codec;

/**
 * Thrown by an {@link IEncoder} or {@link IDecoder} that cannot convert the value it is given.
 */
public class CodecException extends Exception {
    private static final long serialVersionUID = 1L;

    public CodecException(final String msg) {
        super(msg);
    }

    public CodecException(final String msg, final Throwable e) {
        super(msg, e);
    }

    public CodecException(final Throwable e) {
        super(e);
    }
}
