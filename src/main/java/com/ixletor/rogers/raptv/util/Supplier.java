package com.ixletor.rogers.raptv.util;

/**
 * Supplies a value of type {@code T}.
 */
public interface Supplier<T> {
    /**
     * Each call returns a value of type T.
     */
    T get();
}
