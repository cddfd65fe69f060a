package com.ixletor.rogers.raptv.application.service.openvideo;

/**
 * Represents a high-level result specific to OpenVideo service.
 *
 * It also serves as a decorator to the OpenVideoResponse class by
 * putting more emphasis on 'offline' status.
 */
public final class OpenVideoResult<T extends OpenVideoResponse> {

    private final boolean offline;
    private final String errorCode;
    private final String errorMessage;
    private Throwable exception;

    /**
     * response may be null!
     */
    private final T response;

    /**
     * Copies the code and message out of the response at construction, so later changes to the
     * response are not reflected here. A null response gives null code and message.
     */
    public OpenVideoResult(T openVideoResponse) {
        this.errorCode = openVideoResponse != null ? openVideoResponse.getErrorCode() : null;
        this.errorMessage = openVideoResponse != null ? openVideoResponse.getErrorMessage() : null;
        this.response = openVideoResponse;
        this.offline = false;
    }

    /**
     * Used for transport failures, where there is no response body to read the error from.
     */
    public OpenVideoResult(boolean offline) {
        this.errorCode = null;
        this.errorMessage = null;
        this.response = null;
        this.offline = offline;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final T getResponse() {
        return response;
    }

    public final boolean isOffline() {
        return offline;
    }

    public final void setException(Throwable exception) {
        this.exception = exception;
    }
}
