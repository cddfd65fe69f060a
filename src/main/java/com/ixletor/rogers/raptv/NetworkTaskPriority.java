/*
 * Lists network task kinds whose scale is the NORM scale plus the ordinal, so declaration order
 * decides the scale.
 */
package com.ixletor.rogers.raptv;

import com.ixletor.rogers.raptv.concurrent.Prioritized;
import com.ixletor.rogers.raptv.concurrent.TaskPriority;

public enum NetworkTaskPriority implements Prioritized {

    IMAGE_WITH_EXPIRED_CACHE,
    USAGE_EVENT,
    CONTENT_LIST_WITH_EXPIRED_CACHE,
    CONTENT_LIST_OFF_SCREEN,
    CONTENT_LIST_WITH_CACHE,
    IMAGE_WITHOUT_CACHE,
    OPEN_VIDEO_REQUEST,
    CONTENT_LIST_WITHOUT_CACHE,
    ENTITLEMENTS,
    PLAY_AD,
    TITLE_DETAIL,
    PLAY_VIDEO;

    @Override
    public final int getScale() {
        // For example, IMAGE_WITH_EXPIRED_CACHE gets NORM plus 0 and PLAY_VIDEO gets NORM plus 11,
        // so reordering or inserting constants shifts every later value.
        return TaskPriority.NORM.getScale() + ordinal();
    }
}
