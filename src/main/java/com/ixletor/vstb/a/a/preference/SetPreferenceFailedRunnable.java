package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class SetPreferenceFailedRunnable implements Runnable {
    final SetPreferenceTask val$task;

    SetPreferenceFailedRunnable(SetPreferenceTask setPreferenceTask) {
        this.val$task = setPreferenceTask;
    }

    @Override
    public void run() {
        this.val$task.listener.onSetPreferenceFailed(QPErrorFactory.getQPErrorFromCode(2006), this.val$task.getContext());
    }
}
