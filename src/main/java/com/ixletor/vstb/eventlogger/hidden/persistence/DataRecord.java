/*
 * Mutable holder for one stored event: an integer id, the event payload string and its
 * RecordState, set by the constructor and replaceable through setters without any checks.
 */
package com.ixletor.vstb.eventlogger.hidden.persistence;

public class DataRecord {

    private int mId;
    /**
     * Exposed as getEvent and setEvent rather than under the field's name.
     */
    private String mEventData;
    private RecordState mStatus;

    public DataRecord(int id, String eventData, RecordState status){
        mId = id;
        mEventData = eventData;
        mStatus = status;
    }

    // The getters and setters
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getEvent() {
        return mEventData;
    }

    public void setEvent(String eventData) {
        this.mEventData = eventData;
    }

    public RecordState getStatus() {
        return mStatus;
    }

    public void setStatus(RecordState status) {
        this.mStatus = status;
    }
}
