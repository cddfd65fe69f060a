/*
 * Keeps string settings in a map, with every access synchronized on the instance. putLong stores a
 * number as decimal text, so 42 is read back by get as "42".
 */
package com.ixletor.vstb.core.settings.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A memory copy of settings, each a string under its key.
 */
public class CacheTimer {

    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized void putLong(String key, long value) {
        values.put(key, Long.toString(value));
    }
}
