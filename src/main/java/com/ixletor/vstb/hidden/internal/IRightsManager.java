package com.ixletor.vstb.hidden.internal;

import android.os.Handler;

/**
 * Base interface for all the Rights Manager implementations.
 */
public interface IRightsManager
{
    public static final int OPEN_CONTENT_SUCCEEDED = 0;
    public static final int OPEN_CONTENT_FAILED = 1;
    public static final int HTTP_CREDENTIAL_REQUIRED = 2;
    public static final int DRM_ERROR_OCCURRED = 3;

    /**
     * Opens the content.
     * 
     * @param mainHandler The main thread handler
     */
    public void openContent(final Handler mainHandler);

    /**
     * Closes the currently opened content.
     */
    public void closeContent();
}
