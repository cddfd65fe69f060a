package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class SetPreferenceFailedRunnable implements Runnable {
    final SetPreferenceTask task;

    SetPreferenceFailedRunnable(SetPreferenceTask setPreferenceTask) {
        this.task = setPreferenceTask;
    }

    @Override
    public void run() {
        this.task.listener.onSetPreferenceFailed(QPErrorFactory.getQPErrorFromCode(2006), this.task.getContext());
    }
}
