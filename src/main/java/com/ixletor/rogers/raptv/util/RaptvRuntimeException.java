/*
 * Base unchecked exception whose text messages are middle-truncated to 2000 characters, with a
 * null message becoming "null"; the cause-only constructor uses the cause's text without
 * truncating it.
 */
package com.ixletor.rogers.raptv.util;

public class RaptvRuntimeException extends RuntimeException {

    public RaptvRuntimeException(String detailMessage) {
        super(StringHelper.truncateMiddle(detailMessage, 2000));
    }

    public RaptvRuntimeException(Throwable throwable) {
        super(throwable);
    }

    public RaptvRuntimeException(String detailMessage, Throwable throwable) {
        super(StringHelper.truncateMiddle(detailMessage, 2000), throwable);
    }


}
