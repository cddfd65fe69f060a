/*
 * Tells the preference task's listener, passing only the task's context, that the preference was
 * set.
 */
package com.ixletor.vstb.a.a.preference;

class SetPreferenceSucceededRunnable implements Runnable {
    final SetPreferenceTask task;

    SetPreferenceSucceededRunnable(SetPreferenceTask setPreferenceTask) {
        this.task = setPreferenceTask;
    }

    @Override
    public void run() {
        this.task.listener.onSetPreferenceSucceeded(this.task.getContext());
    }
}
