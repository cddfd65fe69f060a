/*
 * Ways to fit an image to a requested size, as plain constants.
 */
package com.ixletor.vstb.exposed.images;

/**
 * How an image is fitted to the requested size; sent with the image request.
 */
public enum ScalingMode {
    ASPECT_FIT, ASPECT_FILL, MATCH_WIDTH, MATCH_HEIGHT, MATCH_HEIGHT_CROP;

    public static int scalingCount;
}
