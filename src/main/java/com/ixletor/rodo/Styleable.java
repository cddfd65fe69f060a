/*
 * Republishes the generated R.styleable arrays under a fixed public name in this package, for code
 * that reads custom view attributes.
 */
package com.ixletor.rodo;

/**
 * The attribute arrays that custom views read from their XML, as aapt writes them in R.styleable.
 */
public final class Styleable {

    /** VideoContainer's aspect ratio: index 0 aspectX, index 1 aspectY. */
    public static final int[] VideoContainer = R.styleable.VideoContainer;

    private Styleable() {
    }
}
