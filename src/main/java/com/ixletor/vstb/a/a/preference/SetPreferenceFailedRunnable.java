/*
 * Reports to the preference task's listener that setting the preference failed because the library
 * is not running. run uses it when no scheduler is available, and the error is built from the
 * GENERAL_LIBRARY_NOT_RUNNING code.
 */
package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class SetPreferenceFailedRunnable implements Runnable {
    final SetPreferenceTask task;

    SetPreferenceFailedRunnable(SetPreferenceTask setPreferenceTask) {
        this.task = setPreferenceTask;
    }

    @Override
    public void run() {
        this.task.listener.onSetPreferenceFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), this.task.getContext());
    }
}
