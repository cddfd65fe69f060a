/*
 * Lists the loggable events, each bound to a fixed numeric id; the reported name is the constant's
 * own name.
 */
package com.ixletor.vstb.exposed.eventlogging;

/**
 * The events the library logs, each with its id and name.
 */
public enum VstbEventListEnum {
    APP_START(1),
    APP_BACKGROUND(2),
    APP_FOREGROUND(3),
    APP_SHUTDOWN(4),
    VSTB_LIB_START(5),
    USER_LOGIN(6),
    USER_LOGOUT(7),
    USER_PURCHASE(8),
    SEARCH(9),
    PLAYBACK_START(10),
    PLAYBACK_PAUSE(11),
    PLAYBACK_RESUME(12),
    PLAYBACK_PROGRESS(13),
    PLAYBACK_TIME(14),
    DRM_VALIDATION(15),
    AD_BREAK_START(16),
    AD_BREAK_COMPLETE(17),
    AD_PLAYBACK_START(18),
    AD_PLAYBACK_PROGRESS(19),
    AD_PLAYBACK_COMPLETE(20),
    ERROR(99);

    private final int eventId;

    VstbEventListEnum(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * name() is used, so renaming a constant changes the event name sent with it.
     */
    public String getEventName() {
        return name();
    }
}
