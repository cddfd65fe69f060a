package com.ixletor.vstb.listener;

/**
 * A listener for a queried property.
 */
public interface KeyValueListener {
    /**
     * Called when a queried property is returned.
     */
    public void onProperty(String key, String value);
}
