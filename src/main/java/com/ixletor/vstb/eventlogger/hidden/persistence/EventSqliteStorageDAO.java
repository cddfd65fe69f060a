/*
 * Stores each event as a row of one SQLite table: an autoincrement id, the JSON text and a
 * RecordState name. Synchronized methods serialize all table work on this object, while the Async
 * variants queue the same calls on one writer thread, where they run in submission order. Callers
 * move rows from PENDING to INPROGRESS with getEvents(initial, target, threshold), then set them
 * to FROZEN or back to PENDING by id, and cleanupFrozenRecords() deletes the frozen ones.
 */
package com.ixletor.vstb.eventlogger.hidden.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the events in an SQLite table, each with its state, oldest first; the observers hear of
 * every stored event. Sent events are frozen, then cleaned up. At most {@link #MAX_RECORD_CAPACITY} events are kept: the oldest goes first.
 */
public class EventSqliteStorageDAO implements IEventLoggerDAO {

    public static int eventCounter = 0;

    private static final String DATABASE_NAME = "vstb_events.db";
    /**
     * Raising it makes onUpgrade drop and recreate the table, losing every stored event.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT = "event";
    private static final String COLUMN_STATE = "state";

    private final SQLiteOpenHelper helper;
    private final DataSetObservable observable = new DataSetObservable();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public EventSqliteStorageDAO(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids from being reused after deletes, so ordering by _id is
                // insertion order and MIN(_id) is always the oldest row.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_EVENT + " TEXT NOT NULL, " + COLUMN_STATE + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    @Override
    public boolean logEvent(String eventData) {
        boolean stored;
        // The capacity check and the insert share one lock, so two concurrent callers cannot both
        // see room and push the table past the limit.
        synchronized (this) {
            if (countRecords() >= MAX_RECORD_CAPACITY) {
                // The row dropped is the one with the smallest id whatever its state, INPROGRESS
                // included.
                cleanupOldestRecord();
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT, eventData);
            values.put(COLUMN_STATE, RecordState.PENDING.name());
            // insert() returns -1 on failure, which becomes false here.
            stored = helper.getWritableDatabase().insert(TABLE, null, values) != -1;
        }
        if (stored) {
            // Observers are notified after the lock is released, on the logging thread, and only
            // when a row was stored.
            observable.notifyChanged();
        }
        return stored;
    }

    @Override
    public void logEventAsync(final String eventData) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                logEvent(eventData);
            }
        });
    }

    /**
     * Returns up to threshold events in the initial state, oldest first, and puts them in the
     * target state.
     */
    @Override
    public synchronized List<DataRecord> getEvents(RecordState initialState, RecordState targetState, int threshold) {
        // Selection and state change happen under one lock, so two callers never take the same
        // rows; moving PENDING to INPROGRESS with threshold 50 and 120 pending rows, the 50 oldest
        // become INPROGRESS and 70 stay PENDING.
        List<DataRecord> records = query(COLUMN_STATE + " = ?", new String[] { initialState.name() }, threshold);
        List<Integer> ids = new ArrayList<Integer>(records.size());
        for (DataRecord record : records) {
            ids.add(record.getId());
            // The returned records carry the new state as well, so they match the table.
            record.setStatus(targetState);
        }
        updateEventStates(ids, targetState);
        return records;
    }

    @Override
    public synchronized List<DataRecord> getEvents(int threshold) {
        // Reads pending rows without changing their state, unlike the three-argument overload.
        return query(COLUMN_STATE + " = ?", new String[] { RecordState.PENDING.name() }, threshold);
    }

    @Override
    public synchronized List<DataRecord> getEvents() {
        // A limit of 0 means no limit.
        return query(COLUMN_STATE + " = ?", new String[] { RecordState.PENDING.name() }, 0);
    }

    @Override
    public synchronized List<DataRecord> getAllEvents() {
        return query(null, null, 0);
    }

    private List<DataRecord> query(String selection, String[] selectionArgs, int limit) {
        List<DataRecord> records = new ArrayList<DataRecord>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { COLUMN_ID, COLUMN_EVENT, COLUMN_STATE },
                selection, selectionArgs, null, null, COLUMN_ID, limit > 0 ? Integer.toString(limit) : null);
        try {
            while (cursor.moveToNext()) {
                // valueOf throws IllegalArgumentException for a state text that no RecordState
                // constant names.
                records.add(new DataRecord(cursor.getInt(0), cursor.getString(1), RecordState.valueOf(cursor.getString(2))));
            }
        } finally {
            // Closed in finally so a throw while reading does not leave the cursor open.
            cursor.close();
        }
        return records;
    }

    @Override
    public synchronized long countRecords() {
        // Counts rows in every state.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    @Override
    public synchronized long countRecords(RecordState state) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE, COLUMN_STATE + " = ?",
                new String[] { state.name() });
    }

    @Override
    public synchronized boolean updateEventState(int idToUpdate, RecordState targetState) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, targetState.name());
        // True only when exactly one row changed; an id that was already deleted gives false.
        return helper.getWritableDatabase().update(TABLE, values, COLUMN_ID + " = ?",
                new String[] { Integer.toString(idToUpdate) }) == 1;
    }

    @Override
    public synchronized boolean updateEventStates(List<Integer> idsToUpdate, RecordState targetState) {
        boolean updated = true;
        for (Integer id : idsToUpdate) {
            // The non-short-circuit &= keeps updating after a miss, so every id is tried; an empty
            // list gives true.
            updated &= updateEventState(id, targetState);
        }
        return updated;
    }

    @Override
    public synchronized boolean purgeEvents() {
        // False when the table was already empty.
        return helper.getWritableDatabase().delete(TABLE, null, null) > 0;
    }

    @Override
    public void purgeEventsAsync() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                purgeEvents();
            }
        });
    }

    @Override
    public synchronized boolean cleanupOldestRecord() {
        return helper.getWritableDatabase().delete(TABLE,
                COLUMN_ID + " = (SELECT MIN(" + COLUMN_ID + ") FROM " + TABLE + ")", null) > 0;
    }

    @Override
    public void cleanupOldestRecordAsync() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                cleanupOldestRecord();
            }
        });
    }

    @Override
    public synchronized boolean cleanupFrozenRecords() {
        // Deletes every FROZEN row at once, whichever batch it came from.
        return helper.getWritableDatabase().delete(TABLE, COLUMN_STATE + " = ?",
                new String[] { RecordState.FROZEN.name() }) > 0;
    }

    @Override
    public void cleanupFrozenRecordsAsync() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                cleanupFrozenRecords();
            }
        });
    }

    @Override
    public void registerDataObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalArgumentException for a null observer and
        // IllegalStateException for one already registered.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterAllObserver() {
        observable.unregisterAll();
    }
}
