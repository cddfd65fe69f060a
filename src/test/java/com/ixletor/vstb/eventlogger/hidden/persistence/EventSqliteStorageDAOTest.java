/*
 * Exercises the event store directly on Robolectric's application context. logEvent adds a PENDING
 * row, getEvents(from, to, limit) takes up to limit of the oldest rows in one state and moves them
 * to the other, updateEventStates moves a given id list, and cleanupFrozenRecords deletes FROZEN
 * rows. A registered DataSetObserver counts how often the store reports a change.
 */
package com.ixletor.vstb.eventlogger.hidden.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The event store: events wait as pending, a batch takes the oldest, a failed send puts them back
 * and a sent batch is cleaned up.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSqliteStorageDAOTest {

    private static List<Integer> ids(List<DataRecord> records) {
        List<Integer> ids = new ArrayList<Integer>();
        for (DataRecord record : records) {
            ids.add(record.getId());
        }
        return ids;
    }

    @Test
    public void storedEventsAreTakenInBatchesOldestFirstAndObserversHearOfThem() {
        EventSqliteStorageDAO dao = new EventSqliteStorageDAO(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous observer change a value the test can read
        // afterwards.
        final int[] changes = { 0 };
        dao.registerDataObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        for (int i = 0; i < 5; i++) {
            assertTrue(dao.logEvent("{\"n\":" + i + "}"));
        }

        // Five rows are pending, so the limit of 3 takes ids of the first three logged.
        List<DataRecord> batch = dao.getEvents(RecordState.PENDING, RecordState.INPROGRESS, 3);

        // One change per logged event; taking the batch adds none.
        assertEquals(5, changes[0]);
        assertEquals(3, batch.size());
        assertEquals("{\"n\":0}", batch.get(0).getEvent());
        assertEquals(3, dao.countRecords(RecordState.INPROGRESS));
        // Only two rows are still pending, so a second take with limit 3 returns 2.
        assertEquals(2, dao.getEvents(RecordState.PENDING, RecordState.INPROGRESS, 3).size());
    }

    @Test
    public void failedBatchIsKeptForTheNextTryAndSentBatchIsCleanedUp() {
        EventSqliteStorageDAO dao = new EventSqliteStorageDAO(RuntimeEnvironment.getApplication());
        dao.logEvent("a");
        dao.logEvent("b");
        List<Integer> first = ids(dao.getEvents(RecordState.PENDING, RecordState.INPROGRESS, 10));

        // Putting the first batch back to PENDING is what a failed send does.
        dao.updateEventStates(first, RecordState.PENDING);
        List<Integer> retry = ids(dao.getEvents(RecordState.PENDING, RecordState.INPROGRESS, 10));
        // FROZEN marks a sent batch; only frozen rows are removed by the cleanup.
        dao.updateEventStates(retry, RecordState.FROZEN);
        dao.cleanupFrozenRecords();

        // The retry takes the same ids in the same oldest-first order.
        assertEquals(first, retry);
        assertEquals(0, dao.countRecords());
    }
}
