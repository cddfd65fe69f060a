/*
 * Stores string settings as key and value rows in one SQLite table, opened through the nested
 * SettingsDatabase helper, and shares a single instance through getInstance. Each read, write or
 * delete opens the database, runs one query or transaction and closes it again, so no connection
 * stays open between calls. putValue writes the row, then copies the value into the in-memory
 * CacheTimer and calls the listeners registered for that key. addListener also replays the stored
 * value to a new listener at once. Table, column and key names come from strings decoded once in
 * the static initializer, before any method can run.
 */
package com.ixletor.vstb.cache3;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.listener.KeyValueListener;
import com.ixletor.vstb.core.settings.cache.CacheTimer;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {

    /**
     * Holds the timeout under TIMEOUT_KEY and a copy of every value passed to putValue; getValue
     * still reads the database and never this cache.
     */
    private CacheTimer memoryCache;

    /**
     * Static, so each constructor replaces the helper that every instance uses.
     */
    private static SettingsDatabase dbHelper;

    /**
     * Passed to SettingsDatabase; raising it makes onUpgrade drop and recreate the table, losing
     * every stored setting.
     */
    public static final int DATABASE_VERSION = 101;

    /**
     * Created lazily by getInstance and cleared by close.
     */
    private static PreferenceStore instance;

    /**
     * Maps a key to the listeners for it; it is read and changed only inside synchronized methods
     * or code they call.
     */
    private HashMap<String, ArrayList<KeyValueListener>> listeners;

    /**
     * Public and static, and flipped by putValue when BaseRequest.CONFIG_LOGGING is set. While it
     * is true, addListener starts a fresh list, putValue always inserts, and notifyListeners calls
     * only the first listener.
     */
    public static boolean notifyEnabled;

    public static final String KEY_O;

    public static final String KEY_Q;

    public static final String KEY_S;

    public static final String KEY_J;

    public static final String KEY_K;

    public static final String CONFIG_KEY;

    public static final String KEY_L;

    public static final String KEY_D;

    public static final String KEY_H;

    public static final String KEY_N;

    public static final String KEY_E;

    public static final String KEY_I;

    public static final String KEY_F;

    public static final String KEY_C;

    public static final String KEY_T;

    public static final String FLAG_KEY;

    public static final String TIMEOUT_KEY;

    private static final String KEY_U;

    private static final String TABLE_NAME;

    public static final String KEY_P;

    public static final String KEY_M;

    /**
     * Holds column names, the selection clause and log text; index 5 is the key column, 4 the
     * value column and 2 the where clause that takes the key as its one argument.
     */
    private static final String[] LOOKUP_STRINGS;

    private static final String TAG = PreferenceStore.class.getSimpleName();

    /**
     * Uses the library's application context, for callers that have no Context at hand.
     */
    private PreferenceStore() {
        memoryCache = new CacheTimer();
        // Seeds the timeout so getCacheTimeout returns 60000 until it is changed.
        memoryCache.putLong(TIMEOUT_KEY, 60000L);
        listeners = new HashMap<String, ArrayList<KeyValueListener>>();

        dbHelper = new SettingsDatabase(LibraryManager.getApplicationContext());
    }

    private PreferenceStore(Context context) {
        memoryCache = new CacheTimer();
        memoryCache.putLong(TIMEOUT_KEY, 60000L);

        listeners = new HashMap<String, ArrayList<KeyValueListener>>();
        // Taking the application context keeps the long-lived helper from holding on to a
        // shorter-lived caller context.
        dbHelper = new SettingsDatabase(context.getApplicationContext());
    }

    static synchronized String getDefaultKey() {
        return LOOKUP_STRINGS[19];
    }

    static synchronized String getDefaultName() {
        return LOOKUP_STRINGS[10];
    }

    public synchronized void addListener(String key, KeyValueListener listener) {

        ArrayList<KeyValueListener> tempListeners = null;

        // An existing list is reused only while notifyEnabled is false; otherwise a new list
        // replaces it and earlier listeners for the key are dropped.
        if (listeners.containsKey(key) && !notifyEnabled) {
            tempListeners = listeners.get(key);
        }
        else {
            tempListeners = new ArrayList<KeyValueListener>();
        }
        tempListeners.add(listener);
        listeners.put(key, tempListeners);

        /*
         * Check if data is already available for the key, if so notify the listener immediately
         */
        String value = getValue(key);
        // The callback runs at once, while this object's lock is held, so a listener that calls
        // back into the store runs on the same thread and will not block.
        if (value != null) {
            listener.onProperty(key, value);
        }

    }

    /**
     * Does nothing for an unknown key; an emptied list stays in the map.
     */
    public synchronized void removeListener(String key, KeyValueListener listener) {
        if (listeners.containsKey(key)) {
            ArrayList<KeyValueListener> es = listeners.get(key);
            es.remove(listener);
        }
    }

    public synchronized long getCacheTimeout() {
        String val = memoryCache.get(TIMEOUT_KEY);

        // Parses the cached string; with the constructor's value this gives 60000, a missing entry
        // gives 0, and a non-numeric entry makes Long.parseLong throw NumberFormatException.
        return val != null ? Long.parseLong(val) : 0;
    }

    public synchronized boolean isConfigured() {
        String val = getValue(FLAG_KEY);

        // Any non-empty stored value counts, so a stored "0" or "false" still reports configured.
        if (val != null && val.length() > 0) {
            return true;
        }

        return false;
    }

    public synchronized boolean putValue(String key, String value) {
        boolean updated = false;
        boolean changed = false;

        // Taken before any work so both the insert rule and the flip below use the value from the
        // start of this call.
        boolean wasNotifyEnabled = notifyEnabled;

        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[1] + key + LOOKUP_STRINGS[3] + value + "");

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // Update and insert share one transaction; if an exception skips
            // setTransactionSuccessful, endTransaction in the finally block rolls both back.
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(LOOKUP_STRINGS[5], key);
            values.put(LOOKUP_STRINGS[4], value);

            // Returns how many rows already held this key; 0 means the key is new.
            int rows = db.update(TABLE_NAME, values, LOOKUP_STRINGS[2], new String[] {
                key
            });

            if (rows > 0) {
                updated = true;
            }
            else {
                updated = false;
            }

            // Insert when no row was updated, or always while notifyEnabled is set
            if (!updated || wasNotifyEnabled) {
                // insert returns -1 on failure, so changed is true only when a new row was added.
                changed = db.insert(TABLE_NAME, null, values) != -1;
            }

            db.setTransactionSuccessful();

        }
        catch (SQLiteException e) {
            // Only SQLiteException is caught here; any other runtime exception still ends the
            // transaction and closes the database, then leaves the method.
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[0] + key + LOOKUP_STRINGS[3] + value + "", e);
        }
        finally {
            if (db != null) {
                // The transaction must end before close, or the database would be closed with it
                // still open.
                db.endTransaction();
                db.close();
            }
        }

        // These run whether or not the database write succeeded, so the cache and listeners can
        // hold a value the table does not.
        memoryCache.put(key, value);
        notifyListeners(key, value);

        if (BaseRequest.CONFIG_LOGGING) {
            notifyEnabled = !wasNotifyEnabled;
        }

        // For a key already stored, update touches one row and returns true without inserting; for
        // a new key the result depends on the insert.
        return changed || updated;
    }

    /**
     * Runs under the lock of putValue, its only caller; an exception from one listener is caught
     * and logged so the loop can reach the rest.
     */
    private void notifyListeners(String key, String value) {

        boolean wasNotifyEnabled = notifyEnabled;

        if (listeners.containsKey(key)) {

            ArrayList<KeyValueListener> temp = listeners.get(key);

            for (KeyValueListener t : temp) {
                try {
                    LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[13] + key + LOOKUP_STRINGS[15] + t);
                    t.onProperty(key, value);
                }
                catch (Exception e) {
                    LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[14] + t + LOOKUP_STRINGS[16] + key + LOOKUP_STRINGS[3] + value + "");
                }
                // When the flag was set on entry, the loop stops after the first listener.
                if (wasNotifyEnabled) {
                    break;
                }
            }
        }
    }

    /**
     * Removes every row whose key matches, in its own connection and without a transaction.
     */
    public synchronized boolean delete(String key) {

        boolean result = false;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            result = db.delete(TABLE_NAME, LOOKUP_STRINGS[2], new String[] {
                key
            }) != -1;
        }
        catch (Exception e) {
            // Any exception leaves result false and is logged with the key.
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[11] + key, e);
        }
        finally {

            if (db != null) {
                db.close();
            }
        }

        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[12] + result);

        return result;
    }

    /**
     * A null value is refused before the database is touched, so no row, cache entry or listener
     * call results; other objects are stored by their toString.
     */
    public synchronized boolean putValue(String key, Object value) {
        return value != null ? putValue(key, value.toString()) : false;
    }

    /**
     * Queries the value column for rows matching the key and returns the first one, or null when
     * no row matches or the query fails.
     */
    public synchronized String getValue(String key) {
        String value = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            SQLiteCursor cursor = (SQLiteCursor) db.query(true, TABLE_NAME, new String[] {
                LOOKUP_STRINGS[4]
            }, LOOKUP_STRINGS[2], new String[] {
                key
            }, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
                // The cursor is closed here, before the finally block closes the database it reads
                // from.
                cursor.close();
            }
        }
        catch (Exception e) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[7] + key, e);
        }
        finally {

            if (db != null) {
                db.close();
            }
        }

        // Logged on both hit and miss, so a null here means absent or failed.
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[9] + key + LOOKUP_STRINGS[6] + value);

        return value;
    }

    public synchronized boolean getBoolean(String key) {
        boolean b = false;
        String val = getValue(key);
        if (val != null) {
            // Boolean.parseBoolean accepts "true" in any case; the second test compares the value
            // against one lookup entry.
            b = Boolean.parseBoolean(val) || val.equalsIgnoreCase(LOOKUP_STRINGS[20]);
        }
        return b;
    }

    public static final synchronized PreferenceStore getInstance() {

        // The class lock makes sure only one instance is built even when threads race here.
        if (instance == null) {

            instance = new PreferenceStore();
        }

        return instance;
    }

    public static final synchronized PreferenceStore getInstance(Context context) {
        // The context is used only when no instance exists yet; once one does, later contexts are
        // ignored.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    /**
     * Each delete opens and closes the database on its own; listeners are not told and memoryCache
     * keeps its old copies.
     */
    public synchronized void clearSettings() {
        delete(KEY_C);
        delete(FLAG_KEY);
        delete(KEY_D);
        delete(KEY_E);
    }

    public synchronized void close() {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[17]);

        try {
            // Closes the shared helper; a failure is logged and the instance is still cleared.
            dbHelper.close();
        }
        catch (Exception exception) {
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, LOOKUP_STRINGS[18], exception);
        }

        // After this, the next getInstance call builds a new store with an empty listener map and
        // a fresh cache.
        instance = null;
    }

    public synchronized LibraryInitializationParameters loadInitParameters(Context context) {

        LibraryInitializationParameters initParams = new LibraryInitializationParameters(context);

        /*
         * Loading configuration from PreferenceStore
         */
        JSONObject result;
        try {
            // Reads the stored configuration as one JSON object whose field names are the names of
            // the keys below.
            result = new JSONObject(getValue(PreferenceStore.CONFIG_KEY));

            // optString yields an empty string for a missing field, so each key is set even when
            // the JSON lacks it.
            initParams.setParameter(LibraryInitializationParameters.Key.APPLICATION_ID,
                            result.optString(LibraryInitializationParameters.Key.APPLICATION_ID.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.CLIENT_VERSION,
                            result.optString(LibraryInitializationParameters.Key.CLIENT_VERSION.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.CLIENT_BUILD,
                            result.optString(LibraryInitializationParameters.Key.CLIENT_BUILD.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.CARRIER_ID,
                            result.optString(LibraryInitializationParameters.Key.CARRIER_ID.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.LOCALE,
                            result.optString(LibraryInitializationParameters.Key.LOCALE.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.DEVICE_NAME,
                            result.optString(LibraryInitializationParameters.Key.DEVICE_NAME.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.VSTB_SERVER_URL,
                            result.optString(LibraryInitializationParameters.Key.VSTB_SERVER_URL.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.DOWNLOAD_VOD_BITS_PER_SECOND,
                            result.optString(LibraryInitializationParameters.Key.DOWNLOAD_VOD_BITS_PER_SECOND.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.USER_ID,
                            result.optString(LibraryInitializationParameters.Key.USER_ID.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.USE_HTTPS,
                            result.optString(LibraryInitializationParameters.Key.USE_HTTPS.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.USE_HTTP_POST,
                            result.optString(LibraryInitializationParameters.Key.USE_HTTP_POST.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.DEVICE_ID,
                            result.optString(LibraryInitializationParameters.Key.DEVICE_ID.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.DEVICE_MASK,
                            result.optString(LibraryInitializationParameters.Key.DEVICE_MASK.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.FILE_STORAGE_PATH,
                            result.optString(LibraryInitializationParameters.Key.FILE_STORAGE_PATH.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.LOGGING_ENABLED,
                            result.optString(LibraryInitializationParameters.Key.LOGGING_ENABLED.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.EVENT_REPORTING_ENABLED,
                            result.optString(LibraryInitializationParameters.Key.EVENT_REPORTING_ENABLED.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.DOWNLOAD_SERVICES_ENABLED,
                            result.optString(LibraryInitializationParameters.Key.DOWNLOAD_SERVICES_ENABLED.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.ASK_UI_BEFORE_DOWNLOADING,
                            result.optString(LibraryInitializationParameters.Key.ASK_UI_BEFORE_DOWNLOADING.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.AUTO_DOWNLOAD_CONTENT_REDOWNLOAD,
                            result.optString(LibraryInitializationParameters.Key.AUTO_DOWNLOAD_CONTENT_REDOWNLOAD.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_LOGIN,
                            result.optString(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_LOGIN.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_WIFI_STREAMING,
                            result.optString(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_WIFI_STREAMING.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_3G_STREAMING,
                            result.optString(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_3G_STREAMING.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_CONTENT_DL,
                            result.optString(LibraryInitializationParameters.Key.ROAMING_CHECK_ON_CONTENT_DL.toString()));
            // This one and the next pass null as the fallback, so a missing field is set to null
            // rather than empty.
            initParams.setParameter(LibraryInitializationParameters.Key.NOTIFICATION_LISTENER_CLASS_NAME,
                            result.optString(LibraryInitializationParameters.Key.NOTIFICATION_LISTENER_CLASS_NAME.toString(), null));
            initParams.setParameter(LibraryInitializationParameters.Key.PUSH_MESSAGES_ENABLED,
                            result.optString(LibraryInitializationParameters.Key.PUSH_MESSAGES_ENABLED.toString(), null));
            initParams.setParameter(LibraryInitializationParameters.Key.SERVICE_CLASS_NAME,
                            result.optString(LibraryInitializationParameters.Key.SERVICE_CLASS_NAME.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.EXTENSIONS_FACTORY_CLASS_NAME,
                            result.optString(LibraryInitializationParameters.Key.EXTENSIONS_FACTORY_CLASS_NAME.toString()));
            initParams.setParameter(LibraryInitializationParameters.Key.FORCE_HDMI_RESTRICTION,
                            result.optString(LibraryInitializationParameters.Key.FORCE_HDMI_RESTRICTION.toString()));
        }
        catch (JSONException e) {
            // On a parse error none of the fields is copied and the parameters keep only what
            // their constructor set.
            e.printStackTrace();
        }

        return initParams;
    }

    // XORs each character with a five-value rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // The key cycles by position: index 7 gives 7 % 5 = 2 and so key 55. Because XOR undoes
        // itself, the same routine would also encode.
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static {
        // Constant strings are stored encoded and decoded once at class load
        KEY_O = decode("");
        KEY_Q = decode("");
        KEY_S = decode("");
        KEY_J = decode("");
        KEY_K = decode("");
        CONFIG_KEY = decode("");
        KEY_L = decode("");
        KEY_D = decode("");
        KEY_H = decode("");
        KEY_N = decode("");
        KEY_E = decode("");
        KEY_I = decode("");
        KEY_F = decode("");
        KEY_C = decode("");
        KEY_T = decode("");
        FLAG_KEY = decode("");
        TIMEOUT_KEY = decode("");
        KEY_U = decode("");
        // The one table that every query here and the SettingsDatabase helper use.
        TABLE_NAME = decode("");
        KEY_P = decode("");
        KEY_M = decode("");

        // Entries are filled by index and the array is published to LOOKUP_STRINGS only after the
        // assignments, and is never changed later.
        final String[] strings = new String[21];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        LOOKUP_STRINGS = strings;
    }

    /**
     * Opens the settings database, creating its table of keys and values.
     */
    private static final class SettingsDatabase extends android.database.sqlite.SQLiteOpenHelper {

        /**
         * The file is opened lazily, on the first getWritableDatabase call, not in this
         * constructor.
         */
        SettingsDatabase(Context context) {
            super(context, "vstb_settings.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is new, and creates the table with the same key and
            // value column names that putValue and getValue use.
            StoreTables.create(db, TABLE_NAME, LOOKUP_STRINGS[5], LOOKUP_STRINGS[4]);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version upgrade throws away all stored settings rather than moving them across.
            StoreTables.drop(db, TABLE_NAME);
            onCreate(db);
        }
    }
}
