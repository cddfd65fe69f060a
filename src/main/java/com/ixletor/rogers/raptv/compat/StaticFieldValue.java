/*
 * Reads the value of a static field, going through SdkBoundField's availability check first.
 */
package com.ixletor.rogers.raptv.compat;

public final class StaticFieldValue<C, T> extends SdkBoundField<C, T> {

    StaticFieldValue(int minSdk, Class<C> targetClass, String fieldName) {
        super(minSdk, targetClass, fieldName, (byte) 0);
    }

    public final <G extends C> T getValue() {
        try {
            // The receiver is null because the field is static, and the cast is unchecked, so a
            // wrong T fails only where the caller uses the value.
            return (T) getField().get(null);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        }
    }
}
