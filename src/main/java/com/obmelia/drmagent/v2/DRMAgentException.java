package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Used whenever something screws up - probably best to call methods #getCause() and even more so #getDRMError()
 */
public class DRMAgentException extends RuntimeException {

    /**
     * Null when built by a constructor that takes no DRMError.
     */
    private DRMError mDRMError;

    /**
     *  Constructor
     *
     * @param detailMessage message
     */
    public DRMAgentException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor
     *
     * @param detailMessage the details message
     * @param drmError the DRMError
     */
    public DRMAgentException(final String detailMessage, final DRMError drmError) {
        super(detailMessage);
        // Only logs for GENERAL_DRM_ERROR; never rejects it.
        validateDRMError(drmError);
        setDRMError(drmError);
    }

    /**
     * Constructor
     *
     * @param detailMessage the message
     * @param throwable the exception
     */
    public DRMAgentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs the exception
     *
     * @param detailMessage message
     * @param drmError the drm error
     * @param throwable exception
     */
    public DRMAgentException(String detailMessage, DRMError drmError, Throwable throwable) {
        super(detailMessage, throwable);
        validateDRMError(drmError);
        setDRMError(drmError);
    }

    /**
     * A null error passes without a log.
     */
    private void validateDRMError(final DRMError drmError) {
        if (drmError == DRMError.GENERAL_DRM_ERROR) {
            DRMUtilities.logError("DRMAgentException", "You should not be using DRMError.GENERAL_DRM_ERROR loosely - this will be a warning for now but may get tougher going forward - you have been warned");
        }
    }

    /**
     * Constructor
     * @param throwable the exception
     */
    public DRMAgentException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Gets the DRMError
     *
     * @return the error
     */
    public DRMError getDRMError() {
        return mDRMError;
    }

    /**
     * Sets the DRMerror
     *
     * @param drmError the error
     */
    private void setDRMError(final DRMError drmError) {
        mDRMError = drmError;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMAgentException)) return false;

        final DRMAgentException that = (DRMAgentException) o;

        // Equality uses only the DRMError, so exceptions with different messages or causes but the
        // same error are equal, and all without an error are equal to each other.
        if (mDRMError != that.mDRMError) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the error; null gives 0.
        return mDRMError != null ? mDRMError.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DRMAgentException{" +
                "mDRMError=" + mDRMError +
                "} " + super.toString();
    }
}
