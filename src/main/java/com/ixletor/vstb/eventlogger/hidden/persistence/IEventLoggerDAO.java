/*
 * Declares the operations that store, read, count, update and remove logged events and observe the
 * stored data; most mutating operations come as a blocking form returning a boolean plus an Async
 * form returning nothing.
 */
package com.ixletor.vstb.eventlogger.hidden.persistence;

import android.database.DataSetObserver;

import java.util.List;

/**
 * IEventLoggerDAO's purpose is to define a common set of functions that either sync/async
 * persistence will implement.
 */
public interface IEventLoggerDAO {

    /**
     * Record cap shared by every implementation; the interface itself does not enforce it.
     */
    int MAX_RECORD_CAPACITY = 10000;

    boolean logEvent(String eventData);

    void logEventAsync(String eventData);

    List<DataRecord> getEvents(RecordState initialState, RecordState targetState, int threshold);

    List<DataRecord> getEvents(int threshold);

    List<DataRecord> getEvents();

    List<DataRecord> getAllEvents();

    public long countRecords();

    public long countRecords(RecordState state);

    boolean updateEventState(int idToUpdate, RecordState targetState);

    boolean updateEventStates(List<Integer> idsToUpdate, RecordState targetState);

    boolean purgeEvents();

    void purgeEventsAsync();

    boolean cleanupOldestRecord();

    void cleanupOldestRecordAsync();

    boolean cleanupFrozenRecords();

    void cleanupFrozenRecordsAsync();

    void registerDataObserver(DataSetObserver observer);

    /**
     * Takes no argument, so it drops every observer added through registerDataObserver rather than
     * a chosen one.
     */
    void unregisterAllObserver();
}
