/*
 * Settles one batch after the report server answers, so the batch's ids never stay in progress.
 * Success freezes them, deletes every frozen row and resets the shared failure counter; an error
 * puts them back to PENDING, counts it and shrinks the static batch size; a cancel only puts them
 * back to PENDING.
 */
package com.ixletor.vstb.eventlogger.hidden.network;

import com.ixletor.vstb.eventlogger.hidden.consumer.EventNetworkDispatcherImpl;
import com.ixletor.vstb.eventlogger.hidden.persistence.IEventLoggerDAO;
import com.ixletor.vstb.eventlogger.hidden.persistence.RecordState;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.concurrent.executor.SystemError;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives the report server's answer to a batch of events: sent events are frozen and cleaned
 * up; on a failure they go back to pending for the next try, the failure is counted and the batch
 * size is reduced.
 */
public class EventNetworkResultListenerImpl implements IRunnableResultsListener<String> {

    private final IEventLoggerDAO mEventDAO;
    private final EventLoggerManager.IEventLoggerPluginResponder mEventResponder;
    private final List<Integer> mEventIds;
    /**
     * Owned by the caller; success sets it to 0, so it holds the number of errors since the last
     * success.
     */
    private final AtomicInteger mFailResponseCount;

    public EventNetworkResultListenerImpl(IEventLoggerDAO eventDAO, EventLoggerManager.IEventLoggerPluginResponder eventResponder,
            List<Integer> eventIds, AtomicInteger failResponseCount) {
        mEventDAO = eventDAO;
        mEventResponder = eventResponder;
        mEventIds = eventIds;
        mFailResponseCount = failResponseCount;
    }

    @Override
    public void onComplete(String result, Object key) {
        mEventDAO.updateEventStates(mEventIds, RecordState.FROZEN);
        // Deletes all FROZEN rows, not only this batch's.
        mEventDAO.cleanupFrozenRecords();
        mFailResponseCount.set(0);
        if (mEventResponder != null) {
            // The responder hears only of successes; errors and cancels are not passed on.
            mEventResponder.onDidSendEvents(result, key);
        }
    }

    @Override
    public void onError(SystemError error, Object key) {
        mEventDAO.updateEventStates(mEventIds, RecordState.PENDING);
        mFailResponseCount.incrementAndGet();
        EventNetworkDispatcherImpl.reduceMaxEventBatchSize();
    }

    @Override
    public void onCancel(Object key) {
        mEventDAO.updateEventStates(mEventIds, RecordState.PENDING);
    }
}
