package com.ixletor.rogers.raptv.util;

import org.apache.commons.lang3.ObjectUtils;

public final class ObjectHelper extends ObjectUtils {

    /**
     * Returns the first non-null argument, or null if all are null; a null array itself throws
     * when its length is read.
     */
    public static <T> T firstNonNull(final T... values) {
        // all values are checked in order
        for (int i = 0; i < values.length; i++) {
            final T val = values[i];
            if (val != null) {
                return val;
            }
        }
        return null;
    }
}
