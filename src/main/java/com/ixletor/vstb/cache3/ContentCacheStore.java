/*
 * Caches content items and their encodings in a local SQLite database, through a singleton that is
 * created lazily and opens one writable connection. save checks for an existing row by id and then
 * updates or inserts; both write the item row and then, for each encoding, delete the matching row
 * and insert a new one, all inside nested transactions. getItem rebuilds an item from fixed column
 * positions and attaches its encodings. Each encoding it reads gets rights data from AuthManager
 * for the current library user. remove deletes an item and then its encodings, purgeExpired calls
 * remove for rows whose stored time has passed, and clear empties both tables.
 */
package com.ixletor.vstb.cache3;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.core.cache.convert.CategoryConverter;
import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.rights.request.ClockSyncManager;
import com.ixletor.vstb.impl.location.DateParser;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Iterator;

public class ContentCacheStore {

    public static final int SCHEMA_VERSION = 435;

    /**
     * Guarded by the synchronized getInstance; close sets it back to null so the next getInstance
     * opens a fresh connection.
     */
    private static ContentCacheStore instance;

    /**
     * The 26 entries after the three table names, used by index as where-clause fragments and log
     * messages.
     */
    private static final String[] decodedStrings;
    private static final String logTag;
    private static final String itemTable;
    private static final String encodingTable;
    private static final String linkTable;

    /**
     * Both fields are set once in the constructor, and every method shares this single writable
     * connection.
     */
    private CacheDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    static {
        // encoded item table, encoding table and link table names, followed by the 26 messages
        String[] encoded = {
                "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // each character is XORed with a five-value repeating key
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
            }
            decoded[index] = new String(chars).intern();
        }
        // The first three decoded entries are the table names; the rest shift down by three, so
        // decodedStrings[0] is encoded[3] and decodedStrings[25] is encoded[28].
        itemTable = decoded[0];
        encodingTable = decoded[1];
        linkTable = decoded[2];
        String[] buff = new String[26];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = decoded[i + 3];
        }
        decodedStrings = buff;
        // Yields "ContentCacheStore", the tag for every log call here.
        logTag = ContentCacheStore.class
                .getSimpleName();
    }

    private ContentCacheStore() {

        dbHelper = new CacheDatabaseHelper(LibraryManager.getApplicationContext());
        // Opening writable makes the helper run onCreate when the file is new, or onUpgrade when
        // its stored version differs.
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Synchronized so that two threads calling at once for the first time still end up with one
     * instance.
     */
    public static final synchronized ContentCacheStore getInstance() {

        if (instance == null) {
            instance = new ContentCacheStore();
        }
        return instance;

    }

    /**
     * Failures while closing are only logged; instance is cleared either way, so a later
     * getInstance builds a new helper and connection.
     */
    public void close() {

        try {
           database.close();
            dbHelper.close();
        } catch (Exception e) {
            LibraryLogger
                    .log(logTag,
                            LibraryLogger.SecurityLevel.LOW,
                            decodedStrings[4], e);
        }
        instance = null;

    }

    /**
     * Returns true only when the chosen write committed. If exists hits an error it returns false,
     * so an insert is attempted.
     */
    public boolean save(ContentItem item) {

        boolean b = false;

        if (exists(item)) {
            b = update(item);
        } else {
            b = insert(item);
        }

        return b;

    }

    /**
     * Runs a distinct query over all item columns with the id appended to a where prefix. A null
     * cursor or any exception gives false.
     */
    private boolean exists(ContentItem item) {

        try {

            String where = new StringBuffer(decodedStrings[5])
                    .append(item.getId())
                    .append("")
                    .toString();

            SQLiteCursor cursor = (SQLiteCursor) database
                    .query(true,
                            itemTable,
                            ContentItemSchema.allNames,
                            where,
                            null,
                            null,
                            null, null, null);

            if (cursor != null) {
                boolean b = cursor.getCount() > 0;
                cursor.close();

                return b;
            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[15] + item, e);
        }

        return false;

    }

    /**
     * The item update and all encoding saves share one outer transaction. A failing encoding
     * rethrows into this catch, so setTransactionSuccessful is skipped and endTransaction rolls
     * back the item row as well. Zero updated rows still counts as success.
     */
    private boolean update(ContentItem item) {

        boolean b = false;

        try {
            database.beginTransaction();
            String drmContentId = item.getId();
            String where = new StringBuffer(
                    decodedStrings[5]).append(drmContentId)
                    .append("").toString();

            ContentValues values = CategoryConverter
                    .toContentValues(item);
            database.update(itemTable, values, where, null);
            saveEncodings(item);
            database.setTransactionSuccessful();
            b = true;
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[6] + item, e);
        } finally {
            database.endTransaction();
        }

        return b;

    }

    /**
     * Same transaction shape as update. Only an exception makes the result false; the row id
     * returned by insert is not checked.
     */
    private boolean insert(ContentItem item) {

        boolean b = false;

        try {
            database.beginTransaction();
            ContentValues values = CategoryConverter
                    .toContentValues(item);
            database.insert(itemTable, null, values);
            saveEncodings(item);
            database.setTransactionSuccessful();
            b = true;
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[16] + item, e);
        } finally {
            database.endTransaction();
        }

        return b;

    }

    /**
     * Each encoding is saved in its own nested transaction. The delete before the insert keeps one
     * row per content id, network and delivery, so saving the same encoding twice leaves one row.
     * An empty encoding list writes nothing.
     */
    private void saveEncodings(ContentItem item) {

        String contentId = item.getId();

        Iterator<ContentEncoding> iter = item.getEncodings().iterator();

        while (iter.hasNext()) {

            ContentEncoding encoding = iter.next();

            try {

                database.beginTransaction();

                removeEncoding(contentId, encoding);

                ContentValues values = CategoryConverter
                        .toContentValues(
                                encoding,
                                contentId);

                database.insert(encodingTable,
                        null, values);
                database.setTransactionSuccessful();

            } catch (Exception e) {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                        decodedStrings[17] + encoding, e);
                // Rethrowing makes the caller's catch run, which skips the outer
                // setTransactionSuccessful. In Android nested transactions, an inner one that ends
                // without success also makes the outer one roll back.
                throw e;
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * Returns null when no row matches or on any exception, which is logged. Values are read by
     * position 0 to 20, so this order must match ContentItemSchema.allNames.
     */
    public ContentItem getItem(String id) {

        ContentItem item = null;

        try {

            String where = new StringBuffer(
                    decodedStrings[5]).append(id).append("")
                    .toString();

            SQLiteCursor cursor = (SQLiteCursor) database
                    .query(true, itemTable, ContentItemSchema.allNames,
                            where, null,
                            null, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    item = new ContentItem();
                    item
                            .setId(cursor.getString(0));
                    item.setType(cursor
                            .getInt(1));
                    item.setName(cursor
                            .getString(2));
                    item.setDescription(cursor
                            .getString(3));
                    item
                            .setIconUrl(cursor
                                    .getString(4));
                    // Each date column is stored as text and passed through DateParser.parse.
                    item.setIconCreatedDatetime(DateParser
                            .parse(cursor
                            .getString(5)));
                    item
                            .setLocale(cursor
                                    .getString(6));
                    item.setGroupType(cursor
                            .getString(7));
                    item
                            .setContextPathsFromString(cursor
                                    .getString(8));
                    item
                            .setExtendedAttributes(cursor
                                    .getString(9));

                    item.setExpiryDate(DateParser
                            .parse(cursor
                            .getString(10)));
                    item.setPublicationDate(DateParser
                            .parse(cursor
                            .getString(11)));

                    // Duration is stored as text. Null leaves the item's default. Text that is not
                    // a number throws into the outer catch, which turns the whole result into
                    // null.
                    String duration = cursor
                            .getString(12);
                    if (duration != null) {
                        item
                                .setDuration(Double.parseDouble(duration));
                    }
                    // Flags are stored as integers and only 1 reads as true, e.g. a stored 2 gives
                    // false.
                    item
                            .setGeoRestricted(cursor
                                    .getInt(13) == 1);
                    item
                            .setSeekTime(cursor
                                    .getInt(14));

                    item.setContentProviderExpiryDate(DateParser
                            .parse(cursor
                            .getString(15)));
                    item.setAvailabilityDate(DateParser
                            .parse(cursor
                            .getString(16)));

                    item
                            .setPreviouslyViewedByUser(cursor
                                    .getInt(17) == 1);
                    item.setGuid(cursor
                            .getString(18));
                    item
                            .setClosedCaptioningFormat(cursor
                                    .getString(19));

                    // Column 20 holds a JSON array that CategoryItemParser applies to the item.
                    // Malformed JSON is ignored, and the fields already set are kept.
                    String serialized = cursor
                            .getString(20);

                    if (serialized != null) {
                        try {
                            CategoryItemParser.parse(new JSONArray(serialized),
                                    item);
                        } catch (JSONException e) {
                            // nothing to do here
                        }
                    }
                    // loadEncodings logs and swallows its own errors, so the item is still
                    // returned, perhaps with only some of its encodings.
                    loadEncodings(item);

                }

                cursor.close();
            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[8] + id, e);
            item = null;
        }

        return item;

    }

    /**
     * The where text joins the item id and the delivery value. Only the first matching row is
     * used. Position 0 (columnNameA) is not read; positions 1 to 6 fill the encoding. Returns null
     * when nothing matches or on error.
     */
    public ContentEncoding getEncoding(ContentItem item, int delivery) {

        SQLiteCursor cursor = null;
        ContentEncoding encoding = null;

        try {

            String where = new StringBuffer(
                    decodedStrings[3]).append(item.getId())
                    .append(decodedStrings[0])
                    .append(decodedStrings[2]).append("")
                    .append(delivery)
                    .toString();

            cursor = (SQLiteCursor) database
                    .query(true,
                            encodingTable,
                            CacheSchema.allNames,
                            where,
                            null,
                            null, null, null, null);
            if ((cursor != null)
                    && cursor.moveToFirst()) {

                encoding = new ContentEncoding();
                encoding
                        .setDelivery(cursor.getInt(1));
                encoding
                        .setNetwork(cursor.getString(2));
                encoding
                        .setContentUrl(cursor.getString(3));
                encoding
                        .setContentSize(cursor.getLong(4));
                encoding
                        .setTransactionId(cursor.getLong(5));
                encoding
                        .setEncodingId(cursor.getLong(6));

                // Rights are looked up for every encoding read, so each call reaches AuthManager.
                MediaAsset drmProps = resolveDrmRights(item.getId(), encoding);
                encoding.setDrmRightsProperties(drmProps);

            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[1] + item, e);
            encoding = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return encoding;

    }

    /**
     * Reads every encoding row for the item's id and appends each one through addEncoding. It uses
     * the same positions 1 to 6 as getEncoding.
     */
    private void loadEncodings(ContentItem item) {

        SQLiteCursor cursor = null;

        try {

            String where = new StringBuffer(
                    decodedStrings[3]).append(item.getId())
                    .append("").toString();

            cursor = (SQLiteCursor) database
                    .query(true,
                            encodingTable,
                            CacheSchema.allNames,
                            where,
                            null,
                            null, null, null, null);
            if (cursor != null) {

                for (int index = 0; index < cursor.getCount(); ++index) {

                    // Rows are visited by absolute position, from 0 to getCount() - 1.
                    cursor.moveToPosition(index);

                    ContentEncoding encoding = new ContentEncoding();
                    encoding
                            .setDelivery(cursor.getInt(1));
                    encoding
                            .setNetwork(cursor.getString(2));
                    encoding
                            .setContentUrl(cursor
                                    .getString(3));
                    encoding
                            .setContentSize(cursor.getLong(4));
                    encoding
                            .setTransactionId(cursor.getLong(5));
                    encoding
                            .setEncodingId(cursor.getLong(6));

                    MediaAsset drmProps = resolveDrmRights(item.getId(), encoding);
                    encoding.setDrmRightsProperties(drmProps);

                    item.addEncoding(encoding);

                }

                cursor.close();
            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[9] + item, e);
        }

    }

    /**
     * Combines the content id, the encoding's delivery and the current library user id into a
     * single AuthManager lookup; the result is returned unchanged.
     */
    private MediaAsset resolveDrmRights(String contentId, ContentEncoding encoding) {

        AuthManager authManager = AuthManager.getInstance();
        String userId = LibraryService.getInstance().getLibraryUserId();
        MediaAsset mediaAsset = authManager.getMediaAsset(contentId, encoding.getDelivery(), userId);
        return mediaAsset;

    }

    /**
     * The item delete and the encoding delete run in separate transactions. removeEncodings runs
     * even if the item delete failed, so encodings can be gone while the item row stays.
     */
    public void remove(String id) {

        try {

            database.beginTransaction();

            String where = new StringBuffer(
                    decodedStrings[5]).append(id)
                    .append("").toString();

            database.delete(itemTable, where, null);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[7] + id + "", e);
        } finally {
            database.endTransaction();
        }

        removeEncodings(id);

    }

    /**
     * The where text combines the content id, the encoding's network and its delivery. The error
     * is rethrown so that saveEncodings, and through it update or insert, fail.
     */
    private void removeEncoding(String drmContentId,
            ContentEncoding encoding) {

        try {

            database.beginTransaction();

            StringBuffer where = new StringBuffer();
            where.append(decodedStrings[3]).append(drmContentId);
            where.append(decodedStrings[0]);
            where.append(decodedStrings[13]);
            where.append(decodedStrings[12]);
            where.append(encoding.getNetwork());
            where.append(decodedStrings[0]);
            where.append(decodedStrings[2]);
            where.append("");
            where.append(encoding.getDelivery());

            database.delete(encodingTable,
                    where.toString(), null);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[11] + drmContentId + "", e);
            throw e;
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Deletes every encoding row for the content id. Errors are only logged, so remove still
     * returns normally.
     */
    private void removeEncodings(final String contentId) {

        try {

            database.beginTransaction();

            String where = new StringBuffer(decodedStrings[3])
                    .append(contentId)
                    .append("")
                    .toString();

            database.delete(encodingTable, where,
                    null);

            database.setTransactionSuccessful();

        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[7] + contentId + "", e);
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Returns entry 10 of the message array, which is encoded[13], and not the itemTable field.
     */
    static String getItemTableName() {

        return decodedStrings[10];

    }

    /**
     * Returns entry 14 of the message array, which is encoded[17], and not the encodingTable
     * field.
     */
    static String getEncodingTableName() {

        return decodedStrings[14];

    }

    /**
     * Does nothing when LibraryService reports stopped. Otherwise it reads two columns from every
     * item row, with no where clause, and removes each item whose parsed time is earlier than the
     * synced clock. For example, time 1000 and now 2000 leads to remove(id).
     */
    private void purgeExpired() {

        if (!LibraryService.isStopped()) {

            String where = null;
            String[] defs = {
                    decodedStrings[23],
                    decodedStrings[22],
            };

            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[24]);

            try {

                SQLiteCursor cursor = (SQLiteCursor) database
                        .query(true, itemTable, defs,
                                where, null,
                                null, null, null, null);

                if (cursor != null) {

                    for (int index = 0; index < cursor.getCount(); ++index) {

                        cursor.moveToPosition(index);

                        String id = cursor.getString(0);
                        long time = DateParser.parse(cursor
                                .getString(1));
                        // now is fetched again for each row, so the cutoff moves forward during a
                        // long scan.
                        long now = ClockSyncManager.getInstance()
                                .currentTime();

                        if (time < now) {
                            LibraryLogger.log(logTag,
                                    LibraryLogger.SecurityLevel.LOW,
                                    decodedStrings[21] + id + decodedStrings[19] + time
                                            + decodedStrings[18] + now + "");
                            // remove opens its own transactions while this cursor is still being
                            // iterated.
                            remove(id);
                        }
                    }
                }
            } catch (Exception e) {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                        decodedStrings[20], e);
            }
        }

    }

    /**
     * Both deletes share one transaction, so both tables are emptied or, on failure, neither is.
     */
    public void clear() {

        try {

            database.beginTransaction();

            database.delete(itemTable, null, null);
            database.delete(encodingTable, null, null);

            database.setTransactionSuccessful();

        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
                    decodedStrings[25], e);
        } finally {
            database.endTransaction();
        }

    }


    /**
     * Opens the content database, creating its tables.
     */
    private static final class CacheDatabaseHelper extends android.database.sqlite.SQLiteOpenHelper {

        CacheDatabaseHelper(android.content.Context context) {
            // The file name and version 1 are fixed here. Opening with a different version makes
            // SQLiteOpenHelper call onUpgrade.
            super(context, "vstb_content.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StoreTables.create(db, itemTable, ContentItemSchema.allNames);
            StoreTables.create(db, encodingTable, CacheSchema.allNames);
            // The link table gets the first item column name and the encoding columnNameA.
            StoreTables.create(db, linkTable, ContentItemSchema.allNames[0], CacheSchema.columnNameA);
        }

        /**
         * Drops all three tables and recreates them, so any version change discards all cached
         * data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StoreTables.drop(db, itemTable);
            StoreTables.drop(db, encodingTable);
            StoreTables.drop(db, linkTable);
            onCreate(db);
        }
    }
}
