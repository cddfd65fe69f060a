package com.ixletor.vstb.service;

/**
 * Receives lifecycle events from the library service
 */
public interface LifecycleListener {
    void onBackground();
    void onForeground();
}
