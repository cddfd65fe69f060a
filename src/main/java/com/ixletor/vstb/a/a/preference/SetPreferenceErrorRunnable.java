package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.exposed.model.QPError;

class SetPreferenceErrorRunnable implements Runnable {
    final QPError val$error;
    final SetPreferenceTask val$task;

    SetPreferenceErrorRunnable(SetPreferenceTask setPreferenceTask, QPError error) {
        this.val$task = setPreferenceTask;
        this.val$error = error;
    }

    @Override
    public void run() {
        this.val$task.listener.onSetPreferenceFailed(this.val$error, this.val$task.getContext());
    }
}
