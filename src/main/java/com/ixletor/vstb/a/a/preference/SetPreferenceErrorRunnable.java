/*
 * Delivers an error from SetPreferenceTask.fail to the task's listener through
 * onSetPreferenceFailed, adding the task's context when the runnable runs.
 */
package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.exposed.model.QPError;

class SetPreferenceErrorRunnable implements Runnable {
    final QPError error;
    final SetPreferenceTask task;

    SetPreferenceErrorRunnable(SetPreferenceTask setPreferenceTask, QPError error) {
        this.task = setPreferenceTask;
        this.error = error;
    }

    @Override
    public void run() {
        this.task.listener.onSetPreferenceFailed(this.error, this.task.getContext());
    }
}
