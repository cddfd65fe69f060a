/*
 * Manages an on-disk cache made of a root directory with three type subdirectories, whose
 * locations sit in static fields set by initialize. initialize must run first: it reads the
 * configured storage path, moves the previously recorded root there if the path changed, records
 * the new root in the preference store, optionally wipes it, and creates the directories. The
 * other methods map a stored type number to one of the three directories through classifyType,
 * build a full path with resolvePath, and then check, size, list or delete files there. A shared
 * singleFileMode flag alters the type mapping, the recursive delete and several results.
 */
package com.ixletor.vstb.cache.storage;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.cache3.PreferenceStore;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheFileManager {

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_TERTIARY = 3;

    /**
     * The root and the three directory paths stay null until initialize runs, so the path methods
     * need initialize to have been called first.
     */
    private static String rootPath;
    static String primaryPath;
    private static String secondaryPath;
    private static String tertiaryPath;
    /**
     * Public and mutable; the deletion, lookup and size methods read it, and isFileSizeMatch can
     * invert it.
     */
    public static boolean singleFileMode = false;

    public static final String PRIMARY_DIR_NAME;
    public static final String TERTIARY_DIR_NAME;
    public static final String EXTRA_DIR_NAME;
    public static final String SECONDARY_DIR_NAME;

    /**
     * Log text and the preference key are looked up here by index; entry 11 is the key under which
     * the root path is stored.
     */
    private static final String[] STRINGS;

    static final String LOG_TAG;

    static {
        // All names are decoded once, when the class loads, before any static method can run.
        PRIMARY_DIR_NAME = decode("");
        TERTIARY_DIR_NAME = decode("");
        EXTRA_DIR_NAME = decode("");
        SECONDARY_DIR_NAME = decode("");
        STRINGS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode("")
        };
        LOG_TAG = CacheFileManager.class.getSimpleName();
    }

    /**
     * XOR-decodes an obfuscated string literal with a repeating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The value XORed into each character depends on its index modulo 5, so the same five
            // values repeat along the string; applying XOR again with the same values restores the
            // input.
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Initializes the various cache paths.
     *
     * @param deleteExistingContent Delete existing content. Existing content will not be deleted when specified false.
     */
    public static void initialize(boolean deleteExistingContent) {
        String filePath = LibraryService.getInstance().getParameter(
                LibraryInitializationParameters.Key.FILE_STORAGE_PATH);
        // A null value means no root has been recorded yet, so no move is attempted on the first
        // run.
        String previousFilePath = PreferenceStore.getInstance().getValue(STRINGS[11]);

        String rootPathNormalized = normalizePath(filePath);
        boolean rootFilePathHasChanged = (previousFilePath != null && !rootPathNormalized
                .equals(previousFilePath));
        if (rootFilePathHasChanged) {
            try {
                /* Try to rename the old directory structure to the new filePath location */
                File currentFile = new File(previousFilePath);
                File futureFile = new File(rootPathNormalized);
                // The boolean result of renameTo is ignored, so a failed move leaves the old
                // directory in place without any log entry; only thrown exceptions reach the
                // catch.
                currentFile.renameTo(futureFile);
            } catch (Exception e) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                        STRINGS[10] + previousFilePath + STRINGS[9] + rootPathNormalized, e);
            }
        }
        // The new root is recorded even if the move failed, so the next run compares against this
        // path.
        PreferenceStore.getInstance().putValue(STRINGS[11], rootPathNormalized);

        rootPath = rootPathNormalized;

        // The directory paths are built by plain concatenation onto the root, so they depend on
        // the root ending in a separator.
        primaryPath = rootPath + PRIMARY_DIR_NAME;
        secondaryPath = rootPath + SECONDARY_DIR_NAME;
        tertiaryPath = rootPath + TERTIARY_DIR_NAME;

        try {
            File directory = new File(rootPath);
            // Wiping happens after any move, so content just moved from the old root is deleted as
            // well; a failed wipe is logged and directory creation still goes ahead.
            if (deleteExistingContent) {
                try {
                    deleteDirectory(directory);
                } catch (Exception e) {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                            STRINGS[7] + directory.getPath());
                }
            }
            // mkdirs results are ignored, so existing directories are fine and creation failures
            // go unreported.
            directory.mkdirs();
            (new File(primaryPath)).mkdirs();
            (new File(secondaryPath)).mkdirs();
            (new File(tertiaryPath)).mkdirs();
        } catch (Exception e) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                    STRINGS[8], e);
        }
    }

    private static String normalizePath(String filePath) {
        String path = filePath;
        // A null filePath throws a NullPointerException here, before any path is stored.
        if (!path.startsWith("")) {
            path = "" + path;
        }
        if (!path.endsWith("")) {
            path = path + "";
        }
        return path;
    }

    private static void deleteDirectory(File dir) throws IOException {
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[5] + dir.getPath() + "");
        // Children are removed first because File.delete fails on a non-empty directory; a missing
        // directory is only logged and left alone.
        if (dir.exists()) {
            deleteChildren(dir);

            // Delete Directory
            if (!dir.delete()) {
                throw new IOException(STRINGS[6] + dir + "");
            }
        }
    }

    private static void deleteChildren(File directory) throws IOException {
        // The mode is read once, so a change made during the walk does not affect this loop.
        boolean fileMode = singleFileMode;
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + STRINGS[2]);

        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + STRINGS[1]);
        }

        // listFiles returns null when the path cannot be read as a directory, which is reported as
        // an IOException.
        File[] childFiles = directory.listFiles();
        if (childFiles == null) {
            throw new IOException(STRINGS[0] + directory);
        }

        IOException exception = null;
        // A failed child does not stop the loop in normal mode; only the last failure is kept and
        // rethrown after every child has been tried.
        for (int i = 0; i < childFiles.length; i++) {
            File file = childFiles[i];
            try {
                deleteFile(file);
            } catch (IOException e) {
                exception = e;
            }
            // In single-file mode only the first child listed is processed.
            if (fileMode) {
                break;
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    private static void deleteFile(File file) throws IOException {
        if(file.isDirectory()) {
            // Directories recurse through deleteDirectory and deleteChildren; in normal mode that
            // finishes the job, while single-file mode also goes on to the delete call below.
            deleteDirectory(file);
            if(!singleFileMode) {
                return;
            }
        }

        // Existence is checked before deleting so a missing file raises FileNotFoundException, a
        // subclass of IOException, rather than the general failure.
        boolean filePreExisted = file.exists();
        if (!file.delete()) {
            if (!filePreExisted) {
                throw new FileNotFoundException(STRINGS[22] + file);
            }
            throw new IOException(STRINGS[23] + file);
        }
    }

    /**
     * Returns the cache root path that was specified during initialization. Returns null if the initialize method was not called before.
     *
     * @return Path the cache will use for media storage.
     */
    public static String getRootPath() {
        return rootPath;
    }

    /**
     * With singleFileMode false, stored types 1 to 4 give TYPE_PRIMARY, 5 gives TYPE_SECONDARY and
     * anything else, such as 0 or 7, gives TYPE_TERTIARY. With it true, every case falls through
     * to TYPE_TERTIARY.
     */
    private static int classifyType(int storedType) {
        boolean fileMode = singleFileMode;
        switch (storedType) {
            case 1:
            case 2:
            case 3:
            case 4:
                if(!fileMode) {
                    return TYPE_PRIMARY;
                }
            case 5:
                if(!fileMode) {
                    return TYPE_SECONDARY;
                }
            default:
                return TYPE_TERTIARY;
        }
    }

    /**
     * Returns the path unchanged if it already lies in the directory of its cache type,
     * otherwise prefixes that directory. Returns null if no directory applies.
     */
    public static String resolvePath(int type, String filePath) {
        String resolvedPath = null;
        int cacheType = classifyType(type);
        // classifyType yields only the three type constants, so exactly one of these branches
        // applies. contains matches anywhere in the string, not only as a prefix: for type 5 and
        // "a.bin", the result is secondaryPath + "a.bin". Before initialize, contains receives a
        // null path and throws.
        if ((cacheType == TYPE_PRIMARY) && (filePath.contains(primaryPath))) {
            resolvedPath = filePath;
        } else if ((cacheType == TYPE_SECONDARY)
                && (filePath.contains(secondaryPath))) {
            resolvedPath = filePath;
        } else if ((cacheType == TYPE_TERTIARY)
                && (filePath.contains(tertiaryPath))) {
            resolvedPath = filePath;
        } else if (cacheType == TYPE_SECONDARY) {
            resolvedPath = (secondaryPath + filePath);
        } else if (cacheType == TYPE_PRIMARY) {
            resolvedPath = (primaryPath + filePath);
        } else if (cacheType == TYPE_TERTIARY) {
            resolvedPath = tertiaryPath + filePath;
        }
        return resolvedPath;
    }

    /**
     * Returns the directory path for the given cache type.
     */
    public static String resolveDirectory(int cacheType) {
        // Appending an empty suffix leaves the directory path itself, unless that path is empty.
        String directory = resolvePath(cacheType, "");
        return directory;
    }

    /**
     * The result is the file size as a share of the given total: 250 bytes of 1000 gives 0.25 *
     * 100 = 25.0. A missing file gives 0, and a zero total gives Infinity, or NaN for an empty
     * file.
     */
    public static double getUsagePercent(long totalDirectorySize, String filePath) {

        File file = new File(filePath);

        double percent = 0;
        if (file.exists()) {
            long currentFileSize = file.length();
            double division = (double) currentFileSize / totalDirectorySize;
            percent = division * 100;

        }
        return percent;

    }

    /**
     * @param type            the cache type
     * @param filePath        the file path
     * @param expectedFileSize expected file size
     * @return whether the file exists and has the expected size
     */
    public static boolean isFileSizeMatch(int type, String filePath, long expectedFileSize) {
        boolean fileMode = singleFileMode;
        String resolvedPath = resolvePath(type, filePath);
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[25] + expectedFileSize + STRINGS[24] + resolvedPath + "");

        File file = new File(resolvedPath);
        if (file.exists()) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[19] + file.length());
            if (fileMode) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[18]);
            }
        } else {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[18]);
        }

        // A missing file yields false whatever size is expected.
        boolean results = file.exists();
        if (results) {
            results = file.length() == expectedFileSize;
        }

        // While the shared loggingEnabled flag is set, each call inverts singleFileMode, which
        // changes type mapping and deletion for every later caller.
        if (BaseRequest.loggingEnabled) {
            singleFileMode = !fileMode;
        }

        return results;
    }

    /**
     * Retrieve the file size of the file specified with the path and type
     *
     * @param type     the cache type
     * @param filePath the file path
     */
    public static long getFileSize(int type, String filePath) {
        String path = resolvePath(type, filePath);
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[17] + path + "");

        File file = new File(path);
        if (file.exists()) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                    STRINGS[19] + file.length());
            // In single-file mode an existing file still reports 0, and a missing file also
            // reports 0, so a zero result does not show whether the file exists.
            if (!singleFileMode) {
                return file.length();
            }

        }

        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[18]);

        return 0;
    }

    public static File[] listFiles(int type) {
        File[] files = null;
        File folder = null;
        // The type is not classified here: only the three constants select a folder, and any other
        // value returns null. The result is also null when the folder cannot be listed.
        switch (type) {
            case TYPE_PRIMARY:
                folder = new File(primaryPath);
                break;
            case TYPE_SECONDARY:
                folder = new File(secondaryPath);
                break;
            case TYPE_TERTIARY:
                folder = new File(tertiaryPath);
                break;
        }

        if (folder != null) {
            files = folder.listFiles();
        }

        return files;
    }

    public static boolean fileExists(int cache, String filePath) {
        boolean result = false;

        String resolvedPath = resolvePath(cache, filePath);
        // Logs the path and type and reports false instead of creating a File from a null path.
        if (resolvedPath == null) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                    STRINGS[20] + filePath
                            + STRINGS[21] + cache);

        } else {

            File file = new File(resolvedPath);

            result = file.exists();
        }

        return result;
    }

    /**
     * Deletes the file at the path resolved for the given cache type.
     *
     * @param type     the cache type
     * @param filePath the file path
     */
    public static void removeFile(int type, String filePath) {
        boolean fileMode = singleFileMode;
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[15] + type + STRINGS[14] + filePath + "");
        String path = filePath;
        int cacheType = classifyType(type);

        // A path that contains the root anywhere is used as given. Otherwise the classified type's
        // directory is prepended; with single-file mode and the primary type, this also inverts
        // BaseRequest.loggingEnabled.
        if (!filePath.contains(rootPath)) {
            if (cacheType == TYPE_PRIMARY) {
                path = primaryPath + filePath;
                if (fileMode) {
                    BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
                }
            }
            if (cacheType == TYPE_SECONDARY) {
                path = secondaryPath + filePath;
            }
            if (cacheType == TYPE_TERTIARY) {
                path = tertiaryPath + filePath;
            }
        }

        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[16] + path);
        File file = new File(path);
        if (file.exists()) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                    STRINGS[12]);
            // The delete result is not checked, so a failed deletion is not reported.
            file.delete();

            // Normal mode ends after deleting. A missing file, or any file in single-file mode,
            // reaches the final log line.
            if (!fileMode) {
                return;
            }
        }
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[13]);
    }

    public static boolean rootExists() {
        // Before initialize the root is null and constructing the File throws a
        // NullPointerException.
        File root = new File(rootPath);
        return root.exists();
    }

    /**
     * Print the contents of the cache
     */
    @SuppressWarnings("unused")
    private static void logCacheContents() {
        boolean fileMode = singleFileMode;
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[4]);
        // Only the primary directory is listed; in single-file mode just the first entry's name is
        // logged.
        File[] files = listFiles(TYPE_PRIMARY);
        for (int i = 0; i < files.length; i++) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                    files[i].getName());
            if (fileMode) {
                break;
            }
        }

        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,
                STRINGS[3]);
    }
}
