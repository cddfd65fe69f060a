/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a test of a value.
 */
package com.obmelia.android.exoplayer.util;

public interface Predicate<T> {
    boolean evaluate(T t);
}
