/*
 * Holds an error message and an error code for an event. The constructor passes each through
 * VstbBaseEvent.enforceDataLength with its own limit, and plain getters and setters expose them.
 */
package com.ixletor.vstb.hidden.eventlogging.events.model;

public class EventErrorParam {
    private static final int VALIDATION_MAX_ERROR_MESSAGE_LENGTH = 2084;
    private static final int VALIDATION_MAX_ERROR_CODE_LENGTH = 256;

    private String clientErrorMessage;
    private String errorCode;

    public EventErrorParam(String clientErrorMessage, String errorCode) {
        // The stored values are what enforceDataLength returns, not the raw arguments, with 2084
        // for the message and 256 for the code.
        this.clientErrorMessage = com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent.enforceDataLength(clientErrorMessage, VALIDATION_MAX_ERROR_MESSAGE_LENGTH);
        this.errorCode = com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent.enforceDataLength(errorCode, VALIDATION_MAX_ERROR_CODE_LENGTH);
    }

    public String getErrorMessage() {
        return clientErrorMessage;
    }

    /**
     * Stores the value as given, without the enforceDataLength call the constructor makes.
     */
    public void setErrorMessage(String clientErrorMessage) {
        this.clientErrorMessage = clientErrorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
