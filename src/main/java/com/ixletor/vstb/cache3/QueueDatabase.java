/*
 * Keeps a per-user queue of QueueItem rows in one SQLite table and orders them by an integer
 * position stored with each row. A single shared instance opens the writable database once, and
 * close() drops it so the next getInstance() reopens it. New items go in front of the current
 * first row, and the move methods either push a row past the current first or last position or
 * swap positions with a neighbour. The position helpers are read inside the write transactions.
 * Most changes end by logging every row of the table through logQueue().
 */
package com.ixletor.vstb.cache3;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.core.cache.convert.CategoryConverter;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.ArrayList;

public class QueueDatabase {
    /**
     * Passed to the open helper as the schema version; raising it makes onUpgrade drop and
     * recreate the table, so every queued row is lost.
     */
    public static final int VERSION_CODE = 433;
    private static final String DATABASE_NAME;
    private static final String TABLE_NAME;
    /**
     * Position reported by getFirstPosition and getLastPosition when the current user has no rows,
     * so the first enqueue on an empty queue stores 50000 - 1 = 49999.
     */
    private static final int DEFAULT_POSITION = 50000;
    private static final String TAG;

    /**
     * Filled by the static block from entries 2 to 31 of the decoded array; the SQL clause parts,
     * column keys and log messages below are looked up here by index.
     */
    private static final String[] strings;

    static {
        // XOR-obfuscated literals: table name, database name, then the 30 entries of strings
        String[] encoded = {
                "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Every entry is decoded the same way, and the results go in the same order: table name,
        // database name, then the rest.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // The key cycles through five values by character index; for example, the
                // character at index 7 uses 7 % 5 = 2, so it is XORed with 56, and index 10 wraps
                // back to 53.
                switch (pos % 5) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 58;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            }
            // Interning makes each decoded value share the pooled instance of any equal string.
            decoded[n] = new String(chars).intern();
        }
        TABLE_NAME = decoded[0];
        DATABASE_NAME = decoded[1];
        // The copy needs exactly 32 decoded entries; with fewer, arraycopy throws while the class
        // initialises, and no method of this class can then be used.
        String[] values = new String[30];
        System.arraycopy(decoded, 2, values, 0, 30);
        strings = values;
        // Simple class name used as the tag for every log call below.
        TAG = QueueDatabase.class.getSimpleName();
    }

    /**
     * Opened once in the constructor and shared by every method; all reads and writes go through
     * it.
     */
    private SQLiteDatabase database;
    private QueueOpenHelper dbHelper;
    /**
     * Cleared by close(), so a later getInstance() builds a new helper and database.
     */
    private static QueueDatabase instance = null;

    /**
     * Opens the writable database straight away, so the helper's onCreate or onUpgrade runs the
     * first time getInstance() is called and not on first use.
     */
    private QueueDatabase() {
        this.dbHelper = new QueueOpenHelper(LibraryManager.getApplicationContext());
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build a helper;
     * close() does not take this lock.
     */
    public final static synchronized QueueDatabase getInstance() {
        if (instance == null) {
            instance = new QueueDatabase();
        }
        return instance;
    }

    /**
     * Any exception from either close is logged and swallowed; if the database close throws, the
     * helper close is skipped, but the instance is still cleared.
     */
    public void close() {
        try {
            this.database.close();
            this.dbHelper.close();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[29], e);
        }
        instance = null;
    }

    /**
     * Puts the item at the front of the current user's queue, replacing any row the item already
     * had, all in one outer transaction.
     */
    public void enqueue(QueueItem item) {
        try {
            this.database.beginTransaction();
            // Deleting first means that enqueuing an item already in the queue moves it, not
            // duplicating it; deleteItem's own transaction nests inside this one.
            removeItem(item);
            ContentValues values = CategoryConverter.toContentValues(item);
            // Read after the delete and inside the transaction, so a re-enqueued item counts
            // against the remaining rows; with a front position of 49998, the new row gets 49997.
            values.put(strings[6], getFirstPosition() - 1);
            this.database.insert(TABLE_NAME, null, values);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[26]
                    + item + "", e);
        } finally {
            this.database.endTransaction();
        }
        // Logs the queue even when the insert failed and was rolled back.
        logQueue();
    }

    /**
     * Returns the count from SQLiteDatabase.update, or -1 if anything threw; 0 means no row
     * matched the item's content id for the current user.
     */
    public long updateStatus(QueueItem item) {
        long numberRowsUpdated = -1;
        try {
            this.database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(strings[27], item.getStatus().name());
            // The clause is built by joining the content id and the current library user id to the
            // fixed parts; the same pattern is used by every single-row lookup below.
            String whereClause = strings[10] + item.getContentId()
                    + strings[9] + strings[8] + strings[11]
                    + LibraryService.getInstance().getLibraryUserId() + "";
            numberRowsUpdated = this.database.update(TABLE_NAME, values,
                    whereClause, null);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[28]
                    + item + "", e);
        } finally {
            this.database.endTransaction();
        }

        logQueue();

        return numberRowsUpdated;
    }

    /**
     * Returns null both when no row matches and when the query or the enrichment throws.
     */
    public QueueItem getItem(String contentId) {
        QueueItem item = null;
        try {
            String whereClause = strings[10] + contentId
                    + strings[9] + strings[8] + strings[11]
                    + LibraryService.getInstance().getLibraryUserId() + "";
            // A distinct query; only the first matching row is used.
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new QueueItem(cursor);
                    // The stored row holds no content details, so they are attached from
                    // ContentCacheStore by content id, and the download percentage is worked out
                    // from the recorded file size and local file.
                    item.setContentItem(ContentCacheStore.getInstance()
                            .getItem(item.getContentId()));
                    item.setPercentDownloaded(CacheFileManager.getUsagePercent(
                            item.getFileSize(), item.getLocalFile()));
                }
                cursor.close();
            }

        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[12]
                    + contentId, e);
            item = null;
        }
        return item;
    }

    /**
     * Takes the user id explicitly, unlike the other lookups, which always use the current library
     * user; removeItem and removeItemById pass that current user in.
     */
    public void deleteItem(String contentId, String userId) {

        try {
            this.database.beginTransaction();
            String whereClause = strings[10] + contentId
                    + strings[9] + strings[8] + strings[11]
                    + userId + "";
            this.database.delete(TABLE_NAME, whereClause, null);
            this.database.setTransactionSuccessful();

        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[25]
                    + contentId, e);
        } finally {
            this.database.endTransaction();
        }

    }

    public void removeItem(QueueItem item) {
        deleteItem(item.getContentId(), LibraryService.getInstance()
                .getLibraryUserId());
    }

    public void removeItemById(String contentId) {
        deleteItem(contentId, LibraryService.getInstance().getLibraryUserId());
    }

    /**
     * Only the current user's rows, in the strings[2] order.
     */
    public ArrayList<QueueItem> getItems() {
        return queryItems(false);
    }

    /**
     * With all set to true, the where clause stays null, so rows of every user are returned;
     * logQueue relies on this.
     */
    private ArrayList<QueueItem> queryItems(boolean all) {
        boolean notifyEnabled = PreferenceStore.notifyEnabled;
        ArrayList<QueueItem> items = new ArrayList<QueueItem>();
        SQLiteCursor cursor;
        String whereClause = null;
        try {
            if (!all) {
                whereClause = strings[1] + LibraryService
                        .getInstance().getLibraryUserId() + "";
            }
            // Sorted by strings[2], the same order that getLastPosition and the move methods read.
            cursor = (SQLiteCursor) this.database.query(true, TABLE_NAME, QueueColumns.COLUMNS,
                    whereClause, null, null, null, strings[2], null);
            if (cursor != null) {
                QueueItem item = null;
                for (int ii = 0; ii < cursor.getCount(); ii++) {
                    cursor.moveToPosition(ii);
                    item = new QueueItem(cursor);
                    item.setContentItem(ContentCacheStore.getInstance()
                            .getItem(item.getContentId()));
                    item.setPercentDownloaded(CacheFileManager.getUsagePercent(
                            item.getFileSize(), item.getLocalFile()));
                    items.add(item);
                    if (notifyEnabled)
                        break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure part-way through gives an empty list, never a partial one or null.
            items.clear();
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                    strings[16], e);
        }
        return items;

    }

    /**
     * Gives the row a position one past the one getLastPosition reports; on an empty queue that is
     * 50000 + 1 = 50001, and no row is changed.
     */
    public void moveToBack(String contentId) {
        try {
            this.database.beginTransaction();
            ContentValues values = new ContentValues();

            values.put(strings[6], getLastPosition() + 1);
            String whereClause = strings[10] + contentId
                    + strings[9] + strings[8] + strings[11]
                    + LibraryService.getInstance().getLibraryUserId() + "";
            this.database.update(TABLE_NAME, values, whereClause, null);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[7]
                    + contentId + "", e);
        } finally {
            this.database.endTransaction();
        }
        logQueue();
    }

    /**
     * Mirrors moveToBack, using one less than the position from getFirstPosition.
     */
    public void moveToFront(String contentId) {
        try {
            this.database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(strings[6], getFirstPosition() - 1);
            String whereClause = strings[10] + contentId
                    + strings[9] + strings[8] + strings[11]
                    + LibraryService.getInstance().getLibraryUserId() + "";
            this.database.update(TABLE_NAME, values, whereClause, null);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[15]
                    + contentId + "", e);
        } finally {
            this.database.endTransaction();
        }
        logQueue();
    }

    // Swaps the position of the item with the one before it
    public void moveUp(String contentId) {
        boolean notifyEnabled = PreferenceStore.notifyEnabled;
        try {
            String whereClause = strings[1] + LibraryService.getInstance()
                    .getLibraryUserId() + "";
            // Reads the current user's rows in the strings[2] order to find the item and the row
            // just before it.
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, strings[2], null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int ii = 0; ii < cursor.getCount(); ii++) {
                        // Column 1 is compared with the content id and column 6 holds the
                        // position; both indices follow the order of QueueItem.COLUMNS.
                        if (contentId.equals(cursor.getString(1))) {
                            int newPosition = cursor.getInt(6);
                            // When the item is the first row, this moves before the first row, the
                            // next getInt throws, and the outer catch logs it before any write is
                            // made.
                            cursor.move(-1);
                            int oldPosition = cursor.getInt(6);
                            // The neighbour takes the item's position first, then the item takes
                            // the neighbour's; for example, an item at 49998 with a neighbour at
                            // 49997 ends at 49997 and the neighbour at 49998. Each write commits
                            // in its own transaction.
                            try {
                                this.database.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put(strings[6], newPosition);
                                whereClause = strings[10] + cursor.getString(1)
                                        + strings[9] + strings[8]
                                        + strings[11]
                                        + LibraryService.getInstance()
                                        .getLibraryUserId()
                                        + "";
                                this.database.update(TABLE_NAME, values,
                                        whereClause, null);
                                this.database.setTransactionSuccessful();
                            } catch (Exception e) {
                                LibraryLogger.log(
                                        TAG,
                                        LibraryLogger.SecurityLevel.LOW,
                                        strings[17]
                                                + contentId + "", e);
                            } finally {
                                this.database.endTransaction();
                            }

                            try {
                                this.database.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put(strings[6], oldPosition);
                                whereClause = strings[10] + contentId
                                        + strings[9] + strings[8]
                                        + strings[11]
                                        + LibraryService.getInstance()
                                        .getLibraryUserId() + "";
                                this.database.update(TABLE_NAME, values,
                                        whereClause, null);
                                this.database.setTransactionSuccessful();
                            } catch (Exception e) {
                                LibraryLogger.log(
                                        TAG,
                                        LibraryLogger.SecurityLevel.LOW,
                                        strings[17]
                                                + contentId + "", e);
                            } finally {
                                this.database.endTransaction();
                            }
                            // Stops after the first matching row, so at most one swap happens per
                            // call.
                            break;
                        }
                        cursor.moveToNext();
                        if (notifyEnabled)
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[17]
                    + contentId + "", e);
        } finally {
            logQueue();
        }
    }

    // Swaps the position of the item with the one after it
    public void moveDown(String contentId) {
        boolean notifyEnabled = PreferenceStore.notifyEnabled;
        try {
            String whereClause = strings[1] + LibraryService.getInstance()
                    .getLibraryUserId() + "";
            // Same walk as moveUp, but the item swaps with the row after it.
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, strings[2], null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int ii = 0; ii < cursor.getCount(); ii++) {
                        if (contentId.equals(cursor.getString(1))) {
                            int newPosition = cursor.getInt(6);
                            // When the item is the last row, this moves past the end; the next
                            // getInt throws, the outer catch logs it, and nothing is written.
                            cursor.move(1);
                            int oldPosition = cursor.getInt(6);
                            try {
                                this.database.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put(strings[6], newPosition);
                                whereClause = strings[10] + cursor.getString(1)
                                        + strings[9] + strings[8]
                                        + strings[11]
                                        + LibraryService.getInstance()
                                        .getLibraryUserId()
                                        + "";
                                this.database.update(TABLE_NAME, values,
                                        whereClause, null);
                                this.database.setTransactionSuccessful();
                            } catch (Exception e) {
                                LibraryLogger.log(
                                        TAG,
                                        LibraryLogger.SecurityLevel.LOW,
                                        strings[18]
                                                + contentId + "", e);
                            } finally {
                                this.database.endTransaction();
                            }

                            try {
                                this.database.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put(strings[6], oldPosition);
                                whereClause = strings[10] + contentId
                                        + strings[9] + strings[8]
                                        + strings[11]
                                        + LibraryService.getInstance()
                                        .getLibraryUserId() + "";
                                this.database.update(TABLE_NAME, values,
                                        whereClause, null);
                                this.database.setTransactionSuccessful();
                            } catch (Exception e) {
                                LibraryLogger.log(
                                        TAG,
                                        LibraryLogger.SecurityLevel.LOW,
                                        strings[18]
                                                + contentId + "", e);
                            } finally {
                                this.database.endTransaction();
                            }
                            break;
                        }
                        cursor.moveToNext();
                        if (notifyEnabled)
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[18]
                    + contentId + "", e);
        } finally {
            logQueue();
        }
    }

    /**
     * Takes the first row under the strings[2] ordering, so the result depends on that ordering
     * and on the position values currently stored.
     */
    public int getLastPosition() {
        int position = DEFAULT_POSITION;
        try {
            String whereClause = strings[1] + LibraryService
                    .getInstance().getLibraryUserId() + "";
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, strings[2], null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 6 is read as the position, the same index the move methods use.
                    position = cursor.getInt(6);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                    strings[0], e);
        }
        return position;
    }

    /**
     * Same as getLastPosition but ordered by strings[14]; enqueue and moveToFront both subtract
     * one from its result.
     */
    public int getFirstPosition() {
        int position = DEFAULT_POSITION;
        try {
            String whereClause = strings[1] + LibraryService
                    .getInstance().getLibraryUserId() + "";
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, strings[14], null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    position = cursor.getInt(6);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                    strings[13], e);
        }
        return position;
    }

    /**
     * Returns the content ids of the current user's rows whose status matches COMPLETE, sorted by
     * strings[23]; returns null if the query throws or gives no cursor, and an empty array when
     * nothing matches.
     */
    public String[] getCompletedIds() {
        boolean notifyEnabled = PreferenceStore.notifyEnabled;
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                strings[24]);
        logQueue();
        try {
            // The status is matched by its enum name, the same form updateStatus writes with
            // name().
            String whereClause = strings[21]
                    + QueueItem.Status.COMPLETE.name() + strings[9]
                    + strings[8] + strings[11]
                    + LibraryService.getInstance().getLibraryUserId() + "";
            SQLiteCursor cursor = (SQLiteCursor) this.database.query(true,
                    TABLE_NAME, QueueColumns.COLUMNS, whereClause, null,
                    null, null, strings[23], null);
            if (cursor != null) {
                // Sized to the full row count before filling, so every slot maps to one cursor row
                // by index.
                String[] ids = new String[cursor.getCount()];
                for (int ii = 0; ii < cursor.getCount(); ii++) {
                    cursor.moveToPosition(ii);
                    ids[ii] = cursor.getString(1);
                    if (notifyEnabled)
                        break;
                }
                cursor.close();
                return ids;
            }

        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                    strings[22], e);
        }

        return null;
    }

    /**
     * Package-level access to one of the decoded values, for code that needs the table's key
     * column name.
     */
    static String getPrimaryKeyColumn() {
        return strings[19];
    }

    /**
     * Package-level access to a decoded ordering clause.
     */
    static String getOrderByClause() {
        return strings[3];
    }

    /**
     * Writes a start marker, one entry for every row of every user, then an end marker; since it
     * goes through queryItems(true), each row is also enriched from the content cache and the file
     * manager.
     */
    public void logQueue() {
        boolean notifyEnabled = PreferenceStore.notifyEnabled;
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                strings[4]);
        ArrayList<QueueItem> items = queryItems(true);
        for (QueueItem item : items) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, item);
            if (notifyEnabled)
                break;
        }
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW,
                strings[5]);
    }

    /**
     * A null where clause deletes every row for all users, not only the current user's, and unlike
     * most changes it does not log the queue.
     */
    public void clear() {
        try {
            this.database.beginTransaction();
            this.database.delete(TABLE_NAME, null, null);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[20], e);
        } finally {
            this.database.endTransaction();
        }
    }


    /** The queue table's columns, in the order its cursors are read. */
    private static final class QueueColumns {
        /**
         * Aliases QueueItem.COLUMNS, so the cursor indices used above (1 for the content id, 6 for
         * the position) hold only while that array keeps its order.
         */
        static final String[] COLUMNS = QueueItem.COLUMNS;
    }

    /**
     * Opens the queue database, creating its table.
     */
    private static final class QueueOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

        /**
         * Uses the decoded database name and VERSION_CODE; SQLiteOpenHelper calls onCreate or
         * onUpgrade when the database is first opened.
         */
        QueueOpenHelper(android.content.Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
        }

        /**
         * Builds the table from the same column list the queries read, so table and cursors stay
         * in step.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            StoreTables.create(db, TABLE_NAME, QueueColumns.COLUMNS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keeps no data across versions: any upgrade drops the table and creates it again
            // empty.
            StoreTables.drop(db, TABLE_NAME);
            onCreate(db);
        }
    }
}
