package com.ixletor.vstb.a.a.preference;

class SetPreferenceSucceededRunnable implements Runnable {
    final SetPreferenceTask val$task;

    SetPreferenceSucceededRunnable(SetPreferenceTask setPreferenceTask) {
        this.val$task = setPreferenceTask;
    }

    @Override
    public void run() {
        this.val$task.listener.onSetPreferenceSucceeded(this.val$task.getContext());
    }
}
