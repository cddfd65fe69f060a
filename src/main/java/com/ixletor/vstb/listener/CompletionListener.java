package com.ixletor.vstb.listener;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * A callback listener for reporting the completion status of an operation.
 * 
 */
public interface CompletionListener {
    /**
     * Called when the requested operation is completed successfully.
     * 
     */
    public void onSuccess();

    /**
     * Called when an error occurs while completing the requested operation.
     * 
     * @param error
     *            The error object describing the error {@link com.ixletor.vstb.exposed.model.QPError}
     */
    public void onError(QPError error);
}
