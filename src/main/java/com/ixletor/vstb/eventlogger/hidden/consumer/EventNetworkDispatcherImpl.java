/*
 * Collects stored event records from a DAO in batches and uploads each batch as a gzip-compressed
 * HTTP POST, driven by a dedicated handler thread. startDispatchingProcess creates that thread and
 * posts a task that waits on a CountDownLatch for up to the current wait time, sends one batch,
 * then reposts itself, so the loop runs until the looper quits. The DAO's change callbacks
 * (onChanged) release the latch early once the stored count exceeds the batch size, and lengthen
 * the wait after repeated failure responses counted by the network listener. Batch size, wait
 * time, extension count, the stopped flag and the DAO are static, so all instances share them.
 */
package com.ixletor.vstb.eventlogger.hidden.consumer;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixletor.vstb.eventlogger.hidden.EventLoggerPluginImpl;
import com.ixletor.vstb.eventlogger.hidden.network.EventNetworkResultListenerImpl;
import com.ixletor.vstb.eventlogger.hidden.network.HttpEventLogRequest;
import com.ixletor.vstb.eventlogger.hidden.persistence.DataRecord;
import com.ixletor.vstb.eventlogger.hidden.persistence.EventSqliteStorageDAO;
import com.ixletor.vstb.eventlogger.hidden.persistence.IEventLoggerDAO;
import com.ixletor.vstb.eventlogger.hidden.persistence.RecordState;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.network.http.HttpPostRequestRunnable;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Implementation of a {@link IEventDispatcher}
 */
public class EventNetworkDispatcherImpl extends DataSetObserver implements IEventDispatcher {
    /**
     * Public static counter that checkMaxBatchSizeReached and dispatchTask snapshot to choose
     * between code paths; the constructor raises it when the storage DAO's own counter is nonzero.
     */
    public static int eventCounter = 0;

    // Encoded message table, decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
        };
        // Each slot is replaced by its decoded form; entries are then looked up by index as log
        // text, format patterns, header names, content type, content encoding and charset name, so
        // the order of entries matters.
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = decode(encoded[i], 45, 47, 100, 35, 22);
        }
        STRINGS = encoded;
    }

    /**
     * Decoded with a different key from the table above.
     */
    private static final String LATCH_WAIT_INTERRUPTED_MESSAGE = decode("", 14, 44, 40, 66, 61);

    private static final String LOG_TAG = EventNetworkDispatcherImpl.class.getSimpleName();
    private static final boolean LOG_ENABLED = false;

    private static final int MIN_EVENT_BATCH_SIZE_FACTOR = 5;
    public static final int MAX_EVENT_BATCH_SIZE = 100;
    /**
     * Integer division runs before Math.round, so this is 100 / 5 = 20, the floor
     * reduceMaxEventBatchSize will not go below.
     */
    private static final int MIN_EVENT_BATCH_SIZE = Math.round(MAX_EVENT_BATCH_SIZE / MIN_EVENT_BATCH_SIZE_FACTOR);

    /**
     * Seconds, because dispatch passes it to await with TimeUnit.SECONDS.
     */
    public static final int MAX_DISPATCH_WAIT_TIME = 300;
    /**
     * onChanged stops dispatching once the extension count is strictly greater than this, i.e.
     * after the fourth extension.
     */
    public static final int MAX_TIME_EXTENSION_COUNT = 3;
    /**
     * Strict comparison in onChanged: six failure responses, not five, are needed before the wait
     * time is extended.
     */
    public static final int MAX_ERROR_TOLERANCE_COUNT = 5;

    /**
     * Static, so constructing another dispatcher replaces the DAO seen by every instance and by
     * reduceMaxEventBatchSize.
     */
    private static IEventLoggerDAO mEventDAO;
    private static int mCurrentMaxEventBatchSize = MAX_EVENT_BATCH_SIZE;
    private static int mCurrentTimeExtensionCount = 0;
    /**
     * Doubled by increaseDispatchThreshold: 300, 600, 1200, 2400, 4800; after the fourth doubling
     * the extension count is 4 and the next onChanged stops the process.
     */
    private static int mCurrentDispatchWaitTime = MAX_DISPATCH_WAIT_TIME;
    /**
     * Volatile so writes from start and stop are visible to onChanged on whatever thread the DAO
     * notifies from. Starts true, so change notifications are ignored until
     * startDispatchingProcess runs.
     */
    private static volatile boolean mIsDispatcherStopped = true;

    private EventLoggerManager.IEventLoggerPluginResponder mEventResponder;
    private HandlerThread mDispatcherThread = null;
    private Handler mDispatcherHandler = null;
    /**
     * Held by each dispatch task for its whole wait-and-send, so tasks never overlap even if
     * several are queued.
     */
    private Object mLatchLock = new Object();
    /**
     * Shared with every EventNetworkResultListenerImpl created here; onChanged reads it and
     * increaseDispatchThreshold resets it.
     */
    private AtomicInteger mEventControllerFailResponseCount = new AtomicInteger();

    /**
     * Counted down at most once; checkMaxBatchSizeReached installs a fresh latch right after
     * releasing one so the next task blocks again.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);

    /**
     * Registering as a data observer is what routes DAO change notifications to onChanged.
     * startDispatchingProcess must still be called before dispatch, since the handler is null
     * until then.
     */
    public EventNetworkDispatcherImpl(final IEventLoggerDAO eventDAO, final EventLoggerManager.IEventLoggerPluginResponder eventResponder) {
        mEventDAO = eventDAO;
        mEventResponder = eventResponder;
        mEventDAO.registerDataObserver(this);
        if (EventSqliteStorageDAO.eventCounter != 0) {
            eventCounter++;
        }
    }

    /**
     * Order of checks: a stopped dispatcher ignores changes; too many extensions stops it;
     * otherwise the wait may be extended before the batch-size check can release the waiting task.
     */
    @Override
    public void onChanged() {
        logD(LOG_TAG, STRINGS[21]);
        if (mIsDispatcherStopped) {
            logD(LOG_TAG, STRINGS[22]);
        } else {
            if (mCurrentTimeExtensionCount > MAX_TIME_EXTENSION_COUNT) {
                stopDispatchingProcess();
            } else {
                if (mEventControllerFailResponseCount.intValue() > MAX_ERROR_TOLERANCE_COUNT) {
                    logD(LOG_TAG, STRINGS[20] + mEventControllerFailResponseCount.intValue());
                    increaseDispatchThreshold();
                }
                checkMaxBatchSizeReached();
            }
        }
    }

    /**
     * This method is responsible to check whether at the moment maximum batch size is reached or not. If batch size is reached, it will dispatch all the
     * event(s) persisted in database.
     */
    public void checkMaxBatchSizeReached() {
        // Snapshot of eventCounter; when it is zero the method returns right after swapping the
        // latch, skipping the storage counter increment and the final log.
        int counter = eventCounter;
        logD(LOG_TAG, STRINGS[1]);
        synchronized (mLatch) {
            long eventCount = mEventDAO.countRecords();
            // Strictly greater: with a batch size of 100, 101 stored records release the waiting
            // task early, while exactly 100 wait for the timeout.
            if (eventCount > mCurrentMaxEventBatchSize) {// condition satisfied, so warn latch.
                logD(LOG_TAG, STRINGS[2] + eventCount);
                mLatch.countDown();
                logD(LOG_TAG, STRINGS[3]);
                // The task already blocked on the old latch has been released, so only later tasks
                // wait on this new one.
                mLatch = new CountDownLatch(1);
                if (counter == 0) {
                    return;
                }
                EventSqliteStorageDAO.eventCounter++;
            }
            logD(LOG_TAG, String.format(STRINGS[0], Long.valueOf(eventCount), Integer.valueOf(mCurrentMaxEventBatchSize)));
        }
    }

    @Override
    public void dispatch() {
        dispatch(false);
    }

    @Override
    public void dispatch(final boolean isDispatchNow) {
        logD(LOG_TAG, STRINGS[17] + isDispatchNow);
        // Work runs on the dispatcher thread; calling this before startDispatchingProcess
        // dereferences a null handler.
        mDispatcherHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mLatchLock) {
                    try {
                        // Returns when the latch is released or the wait time elapses; the boolean
                        // result is ignored, so a timeout also leads to a send.
                        mLatch.await(mCurrentDispatchWaitTime, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        logW(LOG_TAG, LATCH_WAIT_INTERRUPTED_MESSAGE, e);
                    }

                    dispatchTask(isDispatchNow);
                    // Reposts a fresh task, making the wait-and-send cycle continue until the
                    // looper is quit by stopDispatchingProcess.
                    dispatch(false);
                }
            }
        });
    }

    private void dispatchTask(final boolean isDispatchNow) {
        int counter = eventCounter;
        logD(LOG_TAG, String.format(STRINGS[27], EventLoggerPluginImpl.isReportingCredentialsAvailable()));
        // Without reporting credentials nothing is read or sent; the loop just waits again.
        if (EventLoggerPluginImpl.isReportingCredentialsAvailable()) {
            // At most the current batch size of records in the PENDING or INPROGRESS state are
            // fetched, so shrinking the batch size shrinks each upload.
            List<DataRecord> eventList = mEventDAO.getEvents(RecordState.PENDING, RecordState.INPROGRESS, mCurrentMaxEventBatchSize);
            if (!eventList.isEmpty()) {
                List<Integer> eventIds = new ArrayList<Integer>(eventList.size());
                List<String> events = new ArrayList<String>(eventList.size());
                Iterator<DataRecord> iterator = eventList.iterator();
                int appId;
                while (true) {
                    if (iterator.hasNext()) {
                        DataRecord record = iterator.next();
                        eventIds.add(record.getId());
                        appId = events.add(record.getEvent()) ? 1 : 0;
                        if (counter != 0) {
                            break;
                        }
                        continue;
                    }
                    try {
                        // A non-numeric app id abandons this batch without sending anything.
                        appId = Integer.parseInt(ExposedPhoneUtil.getAPPId());
                    } catch (NumberFormatException nfe) {
                        logW(LOG_TAG, STRINGS[28], nfe);
                        return;
                    }
                    break;
                }

                // Events are joined with commas and then placed into the formatted payload along
                // with the app id.
                final String serializedEvents = StringUtils.join(events, ',');
                final String finalEventPayload = String.format(Locale.US, STRINGS[29], STRINGS[25],
                        appId, STRINGS[31], serializedEvents);
                byte[] rawEventdataByte = compressToGzipBytes(finalEventPayload);

                // Null means compression failed, in which case no request is made for this batch.
                if (rawEventdataByte != null) {
                    dispatchEventUsingNetwork(appId, finalEventPayload, rawEventdataByte, eventIds);
                }
            } else {
                logD(LOG_TAG, STRINGS[30]);
            }
        }
    }

    /**
     * Dispatch the events over HTTP.
     * 
     * @param appId
     *            application id for which events are being dispatched
     * @param finalEventPayload
     *            a string representation of event payload. This is use primarily for logging
     * @param compressedPayload
     *            the bytes that will be uploaded through HTTP
     * @param eventIds
     *            ids of the dispatched events
     */
    private void dispatchEventUsingNetwork(int appId, String finalEventPayload, byte[] compressedPayload, List<Integer> eventIds) {
        // The body is the gzip bytes, so the content type and content encoding headers describe a
        // compressed entity.
        ByteArrayEntity entity = new ByteArrayEntity(compressedPayload);
        entity.setContentType(STRINGS[24]);
        entity.setContentEncoding(STRINGS[26]);

        // The listener is handed the DAO, responder, the ids in this batch and the shared failure
        // counter that onChanged compares against MAX_ERROR_TOLERANCE_COUNT.
        EventNetworkResultListenerImpl listener = new EventNetworkResultListenerImpl(mEventDAO, mEventResponder,
                eventIds, mEventControllerFailResponseCount);
        HttpPostRequestRunnable<String> request = new HttpEventLogRequest(EventLoggerPluginImpl.getEventReportServerUrl(), entity, listener);
        request.setPriority(0);
        request.addCustomHeader(STRINGS[23], EventLoggerPluginImpl.getEventReportRequestAuthToken());
        request.addCustomHeader(STRINGS[25], Integer.toString(appId));

        // The responder is optional; when present it is told about the uncompressed payload and
        // request id before submission.
        if (mEventResponder != null) {
            mEventResponder.onWillSendEvents(finalEventPayload, request.getId());
        }
        // Submission is asynchronous, so dispatchTask returns at once and the next task can start
        // waiting on the latch while this request is in flight.
        PriorityTaskExecutor.getInstance().submit(request);
    }

    /**
     * This method will compress the string and convert the data into byte array
     * 
     * @param eventPayload
     *            data to compress
     * @return byte array of compressed data, or null if compression failed
     */
    private byte[] compressToGzipBytes(String eventPayload) {
        logD(LOG_TAG, STRINGS[14] + eventPayload);
        logD(LOG_TAG, STRINGS[16] + eventPayload.length() + STRINGS[9]);

        byte[] byteArray = null;
        GZIPOutputStream zipStream = null;
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        try {
            zipStream = new GZIPOutputStream(content);
            // Any write failure yields null rather than a partial array.
            zipStream.write(eventPayload.getBytes(STRINGS[13]));
        } catch (UnsupportedEncodingException e) {
            logW(LOG_TAG, STRINGS[11], e);
            return byteArray;
        } catch (IOException e) {
            logW(LOG_TAG, STRINGS[15], e);
            return byteArray;
        } finally {
            try {
                if (zipStream != null) {
                    // Closing the gzip stream writes its trailer, which is why the bytes are read
                    // from content only after this finally block.
                    zipStream.close();
                }
            } catch (IOException e) {
                // A close failure is only logged; the method then still returns whatever bytes
                // were written.
                logW(LOG_TAG, STRINGS[12], e);

            }
        }
        byteArray = content.toByteArray();
        logD(LOG_TAG, STRINGS[10] + byteArray.length + STRINGS[9]);
        return byteArray;
    }

    /*
     * Events will be dispatched immediately to event server. We will not check whether Network is available.
     * 
     * @see com.ixletor.vstb.eventlogger.hidden.consumer.IEventDispatcher#isReadyToDispatch()
     */
    @Override
    public boolean isReadyToDispatch() {
        // Always true: no network availability check is made before dispatching.
        return true;
    }

    /**
     * This method will reduce current event batch size by 50%. If event batch size is at most 1/5 MAX_EVENT_BATCH_SIZE then current event batch size
     * will not be changed.
     */
    public static synchronized void reduceMaxEventBatchSize() {
        // At or below 20 the size stays put. From 100 the steps are 100, 50, 25, 12, after which
        // 12 is below the floor and no further change occurs.
        if (mCurrentMaxEventBatchSize <= MIN_EVENT_BATCH_SIZE) {
            logD(LOG_TAG, STRINGS[6]);
        } else {
            // The division is integer division, so ceil has nothing to round: 25 / 2 gives 12, not
            // 13.
            int newBatchSize = (int) Math.round(Math.ceil(mCurrentMaxEventBatchSize / 2));
            logD(LOG_TAG, STRINGS[7] + newBatchSize);
            mCurrentMaxEventBatchSize = newBatchSize;
        }
    }

    @Override
    public void stopDispatchingProcess() {
        logD(LOG_TAG, STRINGS[18]);
        // Stopping twice is harmless. Stopping removes every observer from the DAO, not just this
        // one, and quitting the looper drops tasks still queued on it.
        if (mIsDispatcherStopped) {
            logD(LOG_TAG, STRINGS[19]);
        } else {
            mIsDispatcherStopped = true;
            mEventDAO.unregisterAllObserver();
            mDispatcherThread.quit();
        }
    }

    @Override
    public void startDispatchingProcess() {
        logD(LOG_TAG, STRINGS[5]);
        // Each start builds a new thread and binds the handler to its looper; the final dispatch
        // posts the first task of the loop.
        mIsDispatcherStopped = false;
        mDispatcherThread = new HandlerThread(STRINGS[4]);
        mDispatcherThread.start();
        mDispatcherHandler = new Handler(mDispatcherThread.getLooper());
        dispatch();
    }

    /**
     * Doubles the wait, resets the failure count so another six failures are needed before the
     * next extension, and counts the extension toward MAX_TIME_EXTENSION_COUNT.
     */
    private void increaseDispatchThreshold() {
        logD(LOG_TAG, STRINGS[8]);
        mCurrentDispatchWaitTime *= 2;
        mEventControllerFailResponseCount.set(0);
        mCurrentTimeExtensionCount++;
    }

    /**
     * Both logging helpers have empty bodies, so every log call in the class produces no output.
     */
    private static void logD(String tag, String msg) {
    }

    private static void logW(String tag, String msg, Throwable e) {
    }

    // XORs each character with a five-value repeating key
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5, so characters 0, 5, 10 use key0, 1, 6, 11
            // use key1, and so on. XOR with the same key twice restores the input.
            switch (i % 5) {
            case 0:
                key = key0;
                break;
            case 1:
                key = key1;
                break;
            case 2:
                key = key2;
                break;
            case 3:
                key = key3;
                break;
            default:
                key = key4;
                break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
