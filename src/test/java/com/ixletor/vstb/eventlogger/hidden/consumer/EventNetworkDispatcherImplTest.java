/*
 * Runs event dispatch end to end against a local report server: the app is initialized so event
 * logging records events, and the test reads the SQLite store's record states to see what the
 * dispatcher did. Dispatch depends only on the store's counts and the server URL and token, so the
 * test tracks page-view events and waits on state counts instead of on network calls. The refused
 * send goes through HttpEventLogRequest on the shared executor, which reports the result through
 * the listener back into the same store. The server field is shared with tearDown, which stops it
 * before stopping event logging.
 */
package com.ixletor.vstb.eventlogger.hidden.consumer;

import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.initializeApp;
import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.stopEventLogging;
import static com.ixletor.rogers.raptv.application.reporting.EventLoggingTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.vstb.eventlogger.hidden.network.EventNetworkResultListenerImpl;
import com.ixletor.vstb.eventlogger.hidden.network.HttpEventLogRequest;
import com.ixletor.vstb.eventlogger.hidden.persistence.DataRecord;
import com.ixletor.vstb.eventlogger.hidden.persistence.EventSqliteStorageDAO;
import com.ixletor.vstb.eventlogger.hidden.persistence.RecordState;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.vstb.EventReportServer;

/**
 * Sending the stored events: once the report server's URL and token are known, a batch of the
 * oldest pending events is taken as soon as more than the batch size are stored. A batch the
 * server refuses goes back to pending for the next try, and the batch size halves.
 * <p>
 * The batch never reaches the server in this copy: the dispatcher's batch format, the charset it
 * encodes the batch in and the names of the token and app id headers are hidden strings, all
 * empty; encoding in the charset "" fails, so the taken batch is not sent. The refused send is
 * therefore made here with the request and result listener that the dispatcher uses, without the
 * two headers whose names are hidden: the server refuses it as it refuses a bad token.
 */
@RunWith(RobolectricTestRunner.class)
public class EventNetworkDispatcherImplTest {

    /**
     * Set by the test and read by tearDown; it stays null if a test fails before creating it,
     * hence the null check there.
     */
    private EventReportServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Runs whether or not a server was made, so event logging from one test never carries into
        // the next.
        stopEventLogging();
    }

    /**
     * Keeps the records' order, so the id list matches the order in which the batch was taken.
     */
    private static List<Integer> ids(List<DataRecord> records) {
        List<Integer> ids = new ArrayList<Integer>();
        for (DataRecord record : records) {
            ids.add(record.getId());
        }
        return ids;
    }

    @Test
    public void batchOfTheOldestIsTakenAtTheBatchSizeAndARefusedOneIsKeptForTheNextTry() throws Exception {
        server = new EventReportServer(0, "report-token");
        server.start();
        Application app = initializeApp();
        final EventSqliteStorageDAO store = new EventSqliteStorageDAO(app);
        // The app start event is the baseline: with it, tracking MAX_EVENT_BATCH_SIZE more events
        // gives one more than a batch, which is what triggers the first take.
        waitFor(() -> store.countRecords() == 1); // the app start event
        // The URL and token are set only after the start event is stored, so no batch can be taken
        // before the tracked events exist.
        EventLoggerManager.setEventReportServerUrl(server.getUrl());
        EventLoggerManager.setEventReportRequestAuthToken("report-token");

        // With a batch size of N, this loop plus the start event stores N+1 records; the N oldest
        // move to INPROGRESS and the newest stays PENDING.
        for (int i = 0; i < EventNetworkDispatcherImpl.MAX_EVENT_BATCH_SIZE; i++) {
            PageViewEvent.FEATURED.track();
        }
        waitFor(() -> store.countRecords(RecordState.INPROGRESS) == EventNetworkDispatcherImpl.MAX_EVENT_BATCH_SIZE);
        assertEquals(1, store.countRecords(RecordState.PENDING));

        // The server refuses a batch that carries no token it knows (401).
        List<Integer> batch = ids(store.getAllEvents().subList(0, EventNetworkDispatcherImpl.MAX_EVENT_BATCH_SIZE));
        // The listener increments this on each failed result; the test waits for it to reach 1
        // instead of sleeping.
        AtomicInteger failures = new AtomicInteger();
        // The request has an empty body and neither of the two headers, and it carries the ids of
        // the N records now in progress.
        PriorityTaskExecutor.getInstance().submit(new HttpEventLogRequest(server.getUrl(), new ByteArrayEntity(new byte[0]),
                new EventNetworkResultListenerImpl(store, null, batch, failures)));
        waitFor(() -> failures.get() == 1);
        // The refusal puts all N in-progress records back to PENDING beside the one that stayed,
        // so N+1 are pending.
        assertEquals(EventNetworkDispatcherImpl.MAX_EVENT_BATCH_SIZE + 1, store.countRecords(RecordState.PENDING));
        assertEquals(1, server.getRefused());

        // The next batch takes half as many.
        PageViewEvent.FEATURED.track();
        // One more event makes N+2 pending, and the halved size takes N/2 of them: with N = 8, 4
        // of 10 go to INPROGRESS. Integer division rounds an odd size down.
        waitFor(() -> store.countRecords(RecordState.INPROGRESS) == EventNetworkDispatcherImpl.MAX_EVENT_BATCH_SIZE / 2);
        // The server has recorded no accepted batch, so the halved take is visible only through
        // the store's states.
        assertEquals(0, server.getBatches().size());
    }
}
