/*
 * Stand-in for the old ad SDK's AdSize (the outside ad service is not part of this build): the
 * width and height of a banner, as the caller gives them.
 */
package com.google.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
