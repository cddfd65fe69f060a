package com.ixletor.vstb.hidden.concurrent.executor;

/**
 * An error met while a task of the {@link PriorityTaskExecutor} ran: a code (an HTTP status, or 0
 * when no answer came) and a message.
 */
public class SystemError {

    private final int mErrorCode;
    private final String mMessage;

    public SystemError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mErrorCode + " " + mMessage;
    }
}
