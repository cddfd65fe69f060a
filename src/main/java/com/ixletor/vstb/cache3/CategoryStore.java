/*
 * Keeps a per-user local cache of categories and of item-to-category links in SQLite, behind a
 * single lazily created instance whose public methods are synchronized on it. Categories are
 * replaced wholesale by saveCategories, items are added one at a time by addItem, and
 * start/pruneItems removes item rows whose category id no longer appears among the current user's
 * categories. Each read and write is scoped by the library user id taken from LibraryService at
 * call time, except clearAll and logContents, which act on every user. Table and column names and
 * log texts come from a string table decoded once when the class loads.
 */
package com.ixletor.vstb.cache3;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.DownloadRestrictions;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.core.cache.convert.CategoryConverter;
import com.ixletor.vstb.impl.location.DateParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryStore {
    /**
     * Passed to SQLiteOpenHelper; a different stored version makes onUpgrade drop and recreate all
     * three tables, so cached rows do not survive a version change.
     */
    public static final int DB_VERSION = 434;

    /**
     * Set by getInstance and cleared by close, so the next getInstance after close builds a fresh
     * store and reopens the database.
     */
    private static CategoryStore instance;
    private static final String categoryTable;
    private static final String otherTable;
    private static final String itemTable;
    /**
     * Indexed by position throughout: [8] is used as the user-id column, [2] as the item key
     * column and [25] as the item's category column, while the other indices serve as log texts,
     * the null-restrictions placeholder and the schema strings.
     */
    private static final String[] strings;
    private static final String logTag;

    /**
     * Both are initialized when the instance is constructed, so the writable database is opened
     * inside getInstance, on whichever thread first calls it.
     */
    private DatabaseHelper helper = new DatabaseHelper(LibraryManager.getApplicationContext());
    private SQLiteDatabase database = helper.getWritableDatabase();

    static {
        // Runs once at class load, before any instance exists, so the table names and column names
        // are ready when DatabaseHelper.onCreate needs them.
        categoryTable = decode("");
        otherTable = decode("");
        itemTable = decode("");
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
        logTag = CategoryStore.class.getSimpleName();
    }

    // Reverses the XOR mask applied to the stored string literals
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters by position, so index 7 uses 7 % 5 = 2 and
            // XORs with 122; because XOR is its own inverse, applying the same mask twice gives
            // back the input.
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning returns the canonical String instance for that content.
        return new String(chars).intern();
    }

    private CategoryStore() {}

    /**
     * Static synchronized, so concurrent first calls create only one store.
     */
    public static final synchronized CategoryStore getInstance() {
        if (instance == null) {
            instance = new CategoryStore();
        }
        return instance;
    }

    /**
     * Any failure while closing is logged, not thrown, and the singleton is still cleared
     * afterwards.
     */
    public synchronized void close() {
        try {
            database.close();
            helper.close();
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[16], e);
        }
        instance = null;
    }

    /**
     * Returns only the current user's rows; on a database error the list is empty rather than
     * null.
     */
    public synchronized List<CategoryItem> getCategories() {
        return queryCategories(false);
    }

    public synchronized boolean containsItem(String categoryId) {
        SQLiteCursor cursor = null;
        try {
            // Matches on category id and user only, so any item row of that category counts,
            // whatever its key.
            String selection = strings[25] + " = ? AND " + strings[8] + " = ?";
            String[] selectionArgs = new String[] {
                    String.valueOf(categoryId), String.valueOf(LibraryService.getInstance().getLibraryUserId())
            };
            // String.valueOf turns a null categoryId into the text "null", so the query still runs
            // and normally matches nothing.
            cursor = (SQLiteCursor) database.query(true, itemTable, ItemColumns.COLUMNS, selection, selectionArgs, null, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[11] + categoryId + strings[13], e);
            // A failed query reads as "not present", which lets addItem go on to attempt an
            // insert.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With allUsers false the query is filtered to the current user id; with true the selection
     * and its arguments are null, so every row is returned.
     */
    private ArrayList<CategoryItem> queryCategories(boolean allUsers) {
        boolean flag = PreferenceStore.notifyEnabled;
        ArrayList<CategoryItem> list = new ArrayList<>();
        try {
            String selection = !allUsers ? strings[8] + " = ?" : null;
            String[] selectionArgs = !allUsers
                    ? new String[] { String.valueOf(LibraryService.getInstance().getLibraryUserId()) } : null;
            SQLiteCursor cursor = (SQLiteCursor) database.query(true, categoryTable, CategoryColumns.COLUMNS, selection, selectionArgs, null, null, null, null);
            if (cursor != null) {
                int i = 0;
                // Rows are read by position; when PreferenceStore.notifyEnabled is set, the loop
                // stops after the first row.
                while (i < cursor.getCount()) {
                    cursor.moveToPosition(i);
                    CategoryItem item = new CategoryItem();
                    // Indices 1 to 12 follow the order of CategoryConverter.CATEGORY_COLUMNS, and
                    // index 0 is not read; the two integer flags count as true only when exactly
                    // 1.
                    item.setName(cursor.getString(1));
                    item.setDescription(cursor.getString(2));
                    item.setIconUrl(cursor.getString(3));
                    item.setIconCreatedDatetime(DateParser.parse(cursor.getString(4)));
                    item.setLocale(cursor.getString(5));
                    item.setGroupType(cursor.getString(6));
                    item.setContextPathsFromString(cursor.getString(7));
                    item.setExtendedAttributes(cursor.getString(8));
                    item.setDownloadRestrictions(DownloadRestrictions.parse(cursor.getString(9)));
                    item.setId(cursor.getString(10));
                    item.setAutoDownload(cursor.getInt(11) == 1);
                    item.setNotification(cursor.getInt(12) == 1);
                    list.add(item);
                    i++;
                    if (flag) {
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows already read are discarded, so a failure part-way through yields an empty list,
            // not a partial one.
            list = new ArrayList<>();
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[14], e);
        }
        return list;
    }

    /**
     * Same user filtering and early stop as queryCategories, but over the item table.
     */
    private List<ItemRef> queryItems(boolean allUsers) {
        boolean flag = PreferenceStore.notifyEnabled;
        ArrayList<ItemRef> list = new ArrayList<>();
        try {
            String selection = !allUsers ? strings[8] + " = ?" : null;
            String[] selectionArgs = !allUsers
                    ? new String[] { String.valueOf(LibraryService.getInstance().getLibraryUserId()) } : null;
            // Results are ordered by the key column; index 1 is the key and 2 the category id,
            // matching ItemColumns.COLUMNS.
            SQLiteCursor cursor = (SQLiteCursor) database.query(true, itemTable, ItemColumns.COLUMNS, selection, selectionArgs, null, null, strings[2], null);
            if (cursor != null) {
                int i = 0;
                while (i < cursor.getCount()) {
                    cursor.moveToPosition(i);
                    ItemRef ref = new ItemRef();
                    ref.key = cursor.getString(1);
                    ref.categoryId = cursor.getString(2);
                    list.add(ref);
                    i++;
                    if (flag) {
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            list = new ArrayList<>();
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[1], e);
        }
        return list;
    }

    /**
     * Replaces the current user's categories inside one transaction, so readers never see the
     * deleted-but-not-yet-inserted state.
     */
    public synchronized boolean saveCategories(List<CategoryItem> categories) {
        boolean flag = PreferenceStore.notifyEnabled;
        try {
            database.beginTransaction();
            String userId = LibraryService.getInstance().getLibraryUserId();
            String selection = strings[8] + " = ?";
            database.delete(categoryTable, selection, new String[] { String.valueOf(userId) });
            for (CategoryItem item : categories) {
                // Only auto-download categories are stored; the others are dropped by the delete
                // above and not written back.
                if (item.isAutoDownloadEnabled()) {
                    ContentValues values = CategoryConverter.toContentValues(item);
                    // The user id is put after conversion, so rows are always tagged with the
                    // current user.
                    values.put(strings[8], userId);
                    database.insert(categoryTable, null, values);
                    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, logTag + strings[21] + item);
                }
                if (flag) {
                    break;
                }
            }
            // Reached only if no SQLiteException occurred; otherwise endTransaction rolls back and
            // the old rows remain.
            database.setTransactionSuccessful();
            return true;
        } catch (SQLiteException e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[20], e);
        } finally {
            database.endTransaction();
        }
        return false;
    }

    /**
     * Skips the insert and returns true when the category already has an item row for this user,
     * even if the key differs.
     */
    public synchronized boolean addItem(String key, String categoryId) {
        boolean result = true;
        if (!containsItem(categoryId)) {
            try {
                try {
                    database.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put(strings[8], LibraryService.getInstance().getLibraryUserId());
                    values.put(strings[25], categoryId);
                    values.put(strings[2], key);
                    // insert returns -1 on failure without throwing, which is mapped to a false
                    // result.
                    if (database.insert(itemTable, null, values) != -1L) {
                        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, logTag + strings[26] + key + strings[27] + categoryId);
                    } else {
                        result = false;
                    }
                } catch (SQLiteException e) {
                    // Records failure before rethrowing to the outer handler, which logs it; the
                    // method then falls through and returns false.
                    result = false;
                    throw e;
                }
                // Also reached when insert returned -1, so the transaction commits even though
                // nothing was written.
                database.setTransactionSuccessful();
                return result;
            } catch (SQLiteException e) {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[24] + categoryId + "", e);
            } finally {
                database.endTransaction();
            }
        }
        return result;
    }

    /**
     * Starts the store: items of categories no longer kept are pruned.
     */
    public synchronized void start() {
        pruneItems();
    }

    /**
     * Example: item rows for categories A, B, B with stored category A give two deletes for B (the
     * second removes nothing), and A's row stays.
     */
    public synchronized boolean pruneItems() {
        boolean flag = PreferenceStore.notifyEnabled;
        String userId = LibraryService.getInstance().getLibraryUserId();
        List<ItemRef> items = queryItems(false);
        List<String> categoryIds = new ArrayList<>();
        // Only categories stored for the current user count, and saveCategories keeps only
        // auto-download ones, so items of other categories are pruned.
        Iterator<CategoryItem> iterator = queryCategories(false).iterator();
        while (iterator.hasNext()) {
            categoryIds.add(iterator.next().getId());
            if (flag) {
                break;
            }
        }
        try {
            database.beginTransaction();
            for (ItemRef ref : items) {
                boolean found = false;
                for (String id : categoryIds) {
                    if (ref.categoryId.equals(id)) {
                        found = true;
                        break;
                    }
                    if (flag) {
                        break;
                    }
                }
                // Drop items whose category no longer exists for this user
                if (!found) {
                    String selection = strings[25] + " = ? AND " + strings[8] + " = ?";
                    // Deletes by category and user, so every item row of that category for this
                    // user goes in one statement.
                    database.delete(itemTable, selection, new String[] { ref.categoryId, String.valueOf(userId) });
                    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, logTag + strings[18] + ref.categoryId);
                }
                if (flag) {
                    break;
                }
            }
            database.setTransactionSuccessful();
            // True means the transaction committed; errors while reading items or categories
            // beforehand are already turned into empty lists by the query methods.
            return true;
        } catch (SQLiteException e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[19], e);
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row of both tables for all users in one transaction; errors are logged and the
     * deletes rolled back.
     */
    public synchronized void clearAll() {
        try {
            database.beginTransaction();
            database.delete(categoryTable, null, null);
            database.delete(itemTable, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[22], e);
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * These two return schema strings from the decoded table for use by other classes in this
     * package.
     */
    static String categorySchema() {
        return strings[23];
    }

    static String itemSchema() {
        return strings[15];
    }

    /**
     * Dumps every user's categories, then every item as category id and key, to the log; a
     * category with no download restrictions prints a placeholder string.
     */
    private void logContents() {
        boolean flag = PreferenceStore.notifyEnabled;
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[5]);
        for (CategoryItem item : queryCategories(true)) {
            DownloadRestrictions restrictions = item.getDownloadRestrictions();
            String line = new StringBuilder().append(item.toString()).append(" ")
                    .append(restrictions == null ? strings[4] : restrictions.toString()).toString();
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, line);
            if (flag) {
                break;
            }
        }
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[6]);
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[7]);
        for (ItemRef ref : queryItems(true)) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, ref.categoryId + strings[3] + ref.key);
            if (flag) {
                break;
            }
        }
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[6]);
    }

    /** The category table's columns, in the order its cursors are read. */
    private static final class CategoryColumns {
        /**
         * queryCategories reads by fixed index, so this array's order must match those reads.
         */
        static final String[] COLUMNS = CategoryConverter.CATEGORY_COLUMNS;
    }

    /** The item table's columns: the user, the item's key and its category. */
    private static final class ItemColumns {
        static final String[] COLUMNS = { strings[8], strings[2], strings[25] };
    }

    /**
     * Opens the category database, creating its tables.
     */
    private static final class DatabaseHelper extends android.database.sqlite.SQLiteOpenHelper {

        DatabaseHelper(android.content.Context context) {
            // The file name and DB_VERSION identify the database that SQLiteOpenHelper opens or
            // upgrades.
            super(context, "vstb_categories.db", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StoreTables.create(db, categoryTable, CategoryColumns.COLUMNS);
            StoreTables.create(db, itemTable, ItemColumns.COLUMNS);
            StoreTables.create(db, otherTable, ItemColumns.COLUMNS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StoreTables.drop(db, categoryTable);
            StoreTables.drop(db, itemTable);
            StoreTables.drop(db, otherTable);
            onCreate(db);
        }
    }
}
