/*
 * Keeps one interned string constant, set once when the class loads, and returns it from an
 * instance getter.
 */
package com.ixletor.vstb.nexplayer.core;

public class ConstantHolder {

    private static final String value;
    static {
        value = (
        		
                ""

        ).intern();
    }

    public String getValue() {
        return value;
    }
}
