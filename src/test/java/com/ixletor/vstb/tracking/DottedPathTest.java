/*
 * Checks two DottedPath behaviours. An empty path prints and hashes like the empty string, and
 * clone gives a copy whose segments change without touching the original's.
 */
package com.ixletor.vstb.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Dotted paths, as the tracking code writes them.
 */
public class DottedPathTest {

    @Test
    public void anEmptyPathReadsEmptyAndACloneKeepsItsOwnSegments() throws Exception {
        DottedPath empty = new DottedPath();
        assertEquals("", empty.toString());
        assertEquals("".hashCode(), empty.hashCode());

        DottedPath path = new DottedPath("movies.drama.42");
        DottedPath copy = path.clone();
        // Removing the last segment from the copy drops 42, while the original keeps all three
        // segments.
        copy.removeLast();
        assertEquals("movies.drama.42", path.toString());
        assertEquals("movies.drama", copy.toString());
    }
}
