package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static-only cache of CacheItem records, kept either in a process-wide map (inMemory) or as files
 * under cacheDir. Every per-name access goes through acquireLock/releaseLock, which hand out a
 * read or write lock per cache name.
 */
public final class CacheManager2 {

    /**
     * Cache files are resolved against this path on every call, so changing it while items are
     * cached leaves the older files where they are.
     */
    public static String cacheDir = "/sdcard/examplevendor-cache/";

    public static boolean enabled = true;

    /**
     * Per-name lock records, kept only while some caller holds or waits on that name. Entries are
     * added and removed only under globalLock, so the reference counts stay consistent.
     */
    private static Map<String, LockEntry> lockEntries =
        new ConcurrentHashMap<String, LockEntry>();

    /**
     * Guards lockEntries and the reference counts in each LockEntry. It is held only briefly and
     * never while waiting on a per-name lock.
     */
    private static Lock globalLock = new ReentrantLock();

    /**
     * Keeps persistent items on the heap so that loadItem returns them without reading the file.
     * clear and deleteItem are the only places that drop entries.
     */
    private static Map<String, CacheItem> itemCache =
        new ConcurrentHashMap<String, CacheItem>();

    /**
     * Names currently being downloaded. Adding and removing entries is atomic, so two callers
     * cannot both win markDownloading for the same name.
     */
    private static Set<String> inProgress =
        Collections.synchronizedSet(new HashSet<String>());

    /**
     * A HashMap wrapped in a synchronized map, so stores under different names are safe. It is
     * used only when inMemory is true.
     */
    private static Map<String, CacheItem> memoryCache =
        Collections.synchronizedMap(new HashMap<String, CacheItem>());

    public static boolean inMemory = false;

    /**
     * Default key name
     */
    public static String defaultKeyName = "__DEFAULT__";

    /**
     * Strip query when building keys
     */
    public static boolean stripQuery = false;

    /**
     * Clears all cached data from memory and disk.
     */
    public static void clear() {
        // Taken before the maps are cleared, so clear cannot run at the same time as another
        // clear. It does not wait on the per-name locks, so a store that is already running can
        // still write its file after the clear.
        globalLock.lock();

        itemCache.clear();

        try {
            if (inMemory) {
                memoryCache.clear();
            }
            else {
                File rootDir = new File(cacheDir);
                if (rootDir.exists()) {
                    DRMUtilities.clearDirectory(rootDir);
                }
            }
        }
        finally {
            globalLock.unlock();
        }
    }

    /**
     * Check whether a given key name is cached.
     *
     * @param name
     *            The key name to check
     * @return True if the key is cached
     */
    public static boolean isCached(String name) {
        if (inMemory) {
            return memoryCache.containsKey(name);
        }

        // A read lock is enough here. It stops a writer from swapping the .cmt file into place
        // while this check runs.
        LockHandle lock = acquireLock(name, false);

        try {
            if (itemCache.containsKey(name)) {
                return true;
            }

            // itemCache holds only persistent items, so other types are found through the file on
            // disk.
            File cacheFile = cacheFileFor(name);
            return cacheFile.exists();
        }
        finally {
            releaseLock(name, lock);
        }
    }

    /**
     * Marks a key as in progress of being downloaded
     *
     * @param name
     *            The key name to mark
     * @return True if the item was not in the in progress list, false otherwise
     */
    public static boolean markDownloading(String name) {
        Object[] logArgs = {name};
        boolean added = inProgress.add(name);
        if (!added) {
            DRMUtilities.logWarning("CacheManager",
                    "Attempting to download the same item again: %s.", name);
        }
        return added;
    }

    /**
     * Marks a key as no longer in progress
     *
     * @param name
     *            The key name to mark
     * @return True if the item was on the in progress list, false otherwise
     */
    public static boolean markDownloaded(String name) {
        boolean removed = inProgress.remove(name);
        if (!removed) {
            DRMUtilities
                    .logWarning(
                            "CacheManager",
                            "Attempting to mark as finished an item that was either not started, or already finished: %s.",
                            name);
        }
        return removed;
    }

    /**
     * Checks if a key is on the in progress list
     *
     * @param name
     *            The key to check
     * @return True if the item is on the in progress list
     */
    public static boolean isDownloading(String name) {
        return inProgress.contains(name);
    }

    /**
     * Stores a CacheItem implementation into cache.
     *
     * @param item
     *            The cachedItem to store
     */
    public static void storeItem(CacheItem item) {
        Object[] logArgs = {item.name, item};

        final long ms = System.currentTimeMillis();

        LockHandle lock = acquireLock(item.name, true);

        try {

            /*
             * check for in-memory cache
             */

            if (inMemory) {

                // Only a size warning. The item is stored whatever its size.
                if (item.getType() == CacheItemType.CACHED_MEDIA_CONTENT &&
                    ((CacheEntry) item).getContentLength() > 500000) {

                    DRMUtilities
                        .logWarning(
                                    "CacheManager",
                                    "Attempting to store more than 500kb into in-memory cache - is this really what you want to do?");
                }

                CacheItem old = memoryCache.put(item.name, item);
                if (old != null) {
                    DRMUtilities
                        .logWarning("CacheManager",
                                    "In-memory cache put resulted in collision");
                }
            }
            else {

                /*
                 * store in file-based cache
                 */

                final File target = cacheFileFor(item.name);

                // Files that already exist are kept unless the item allows overwriting. In that
                // case the method returns early, and the index is not updated.
                if (!target.exists() || item.allowOverwrite) {

                    File writeTarget = target;

                    long msAlloc = System.currentTimeMillis();

                    // Persistent items are written to a side file and then renamed over the
                    // target. A failed write therefore never truncates the previous copy.
                    if (item.isPersistent()) {
                        writeTarget = new File(target.getParent(), target.getName()
                                + ".cmt");
                    }

                    prepareFile(item.name, writeTarget);

                    try {

                        // Ephemeral items are wrapped in a single-entry zip named "CachedItem".
                        // loadItem and readItemType recognise this by the "PK" header bytes and
                        // check the entry name.
                        boolean zipped = item.isEphemeral();

                        ZipOutputStream zipStream = null;

                        OutputStream stream = new BufferedOutputStream(
                                new FileOutputStream(writeTarget),
                                item.estimateSize());

                        if (zipped) {
                            zipStream = new ZipOutputStream(stream);
                            zipStream.setMethod(ZipOutputStream.DEFLATED);
                            zipStream.putNextEntry(new ZipEntry("CachedItem"));
                            stream = new BufferedOutputStream(zipStream, 4096);
                        }

                        DataOutputStream dos = new DataOutputStream(stream);

                        try {
                            item.write(dos);
                            dos.flush();
                        }
                        finally {
                            // The zip entry must be closed before dos.close() finishes the
                            // archive. Skipping it would leave a truncated entry.
                            if (zipped) {
                                zipStream.closeEntry();
                            }
                            dos.close();
                        }

                        if (item.isPersistent()) {
                            // renameTo may fail on some file systems if the destination exists, so
                            // the old target is deleted first. If the rename then fails, only a
                            // warning is logged, and the .cmt file is left behind.
                            if (!target.delete()) {
                                DRMUtilities.logWarning("CacheManager",
                                        "Unable to delete cache file");
                            }
                            if (!writeTarget.renameTo(target)) {
                                DRMUtilities.logWarning("CacheManager",
                                        "Unable to rename cache file");
                            }
                        }
                        if (item.getType().isPersistent()) {
                            itemCache.put(item.name, item);
                        }
                    }
                    catch (DRMAgentException ce) {
                        DRMUtilities.logError("CacheManager",
                                "Error while storing cache item: " + ce.getMessage(), ce);
                        // A partly written file is removed so that a later load never reads half a
                        // record.
                        removeFiles(item.name, writeTarget);
                        throw ce;
                    }
                    catch (IOException ioe) {
                        DRMUtilities.logError("CacheManager",
                                "Error while storing cache item: " + ioe.getMessage(), ioe);
                        removeFiles(item.name, writeTarget);
                        throw new DRMAgentException("Error while storing cache item: "
                                + ioe.getMessage(), DRMError.IO_HTTP_READ_ERROR, ioe);
                    }
                    catch (Exception e) {
                        DRMUtilities.logError("CacheManager",
                                "Error while storing cache item: " + e.getMessage(), e);
                        removeFiles(item.name, writeTarget);
                        throw new DRMAgentException("Error while storing cache item: "
                                + e.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, e);
                    }

                }
                else {
                    DRMUtilities
                            .logWarning("CacheManager",
                                    "Cached file %s already exists, will not overwrite : ",
                                    item.name, item);
                    return;
                }
            }
        }
        finally {
            releaseLock(item.name, lock);
        }

        /*
         * Update index
         */
        if (item.getType() == CacheItemType.CACHED_MEDIA_INFO) {
            CacheIndex index = loadIndex();
            if (index == null) {
                index = new CacheIndex();
            }

            // The index is rewritten only when the name is new. Sets ignore duplicates, so add
            // returns false for a name already listed.
            if (index.cacheNames.add(item.name)) {
                storeItem(index);
            }
        }

        DRMUtilities.logDebug("CacheManager", "Cache data %s stored in %d ms : ",
                item.name, System.currentTimeMillis() - ms, item);
    }

    /**
     * Stores a CachedMediaContent item that will be sourced from a stream. Note
     * that the stream operation is performed within the lock for the item name.
     *
     * @param item
     *            The CachedMediaContent item to store
     * @param stream
     *            The data stream containing the data to store
     * @param length
     *            The size of the data in the stream
     * @throws IOException
     */
    public static void storeMediaContent(CacheEntry item, InputStream stream,
            int length) throws InterruptedException, IOException {

        Object[] logArgs = {item.name, item};

        final long ms = System.currentTimeMillis();

        // The write lock is held during the whole stream copy, so readers of this name wait for
        // the download. acquireLock gives up after 15 s.
        LockHandle lock = acquireLock(item.name, true);
        try {

            if (inMemory) {
                throw new UnsupportedOperationException(
                    "Storing from stream is not supported by in-memory cache");
            }

            final File target = cacheFileFor(item.name);
            // Unlike storeItem, existing files are never overwritten here.
            if (target.exists()) {
                DRMUtilities
                        .logWarning("CacheManager",
                                "Cached file already exists, will not overwrite:"
                                        + item.name);
                return;
            }

            final long msWriting = System.currentTimeMillis();

            prepareFile(item.name, target);

            try {
                final DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(
                                new FileOutputStream(target), 50 * 1024));
                try {
                    item.writeStream(out, stream, length);
                    out.flush();
                }
                finally {
                    out.close();
                    DRMUtilities
                            .logDebug("CacheManager",
                                    "Cached media content written to disk in %d milliseconds",
                                    System.currentTimeMillis() - msWriting);
                }

            }
            catch (InterruptedException ie) {
                new StringBuilder("Interrupted while storing cached media content: ")
                        .append(ie.getMessage());
                Object[] interruptArgs = {ie};
                // Each failure removes the partial file before rethrowing. This runs under the
                // write lock this method already holds.
                removeItem(item.name);
                throw ie;
            }
            catch (DRMAgentException ce) {
                DRMUtilities.logError("CacheManager",
                        "Error while storing cached media content: " + ce.getMessage(), ce);
                removeItem(item.name);
                throw ce;
            }
            catch (InterruptedIOException iioe) {
                DRMUtilities.logError("CacheManager",
                        "Error while reading remote cached media content: "
                                + iioe.getMessage(), iioe);
                removeItem(item.name);
                throw new DRMAgentException("Error while storing cached media content: "
                        + iioe.getMessage(), DRMError.IO_HTTP_READ_ERROR, iioe);
            }
            catch (IOException ioe) {
                DRMUtilities.logError("CacheManager",
                        "Error while writing cached media content: " + ioe.getMessage(), ioe);
                removeItem(item.name);
                throw new DRMAgentException("Error while writing cached media content: "
                        + ioe.getMessage(), DRMError.IO_FILE_WRITE_ERROR, ioe);
            }
            catch (Exception e) {
                DRMUtilities.logError("CacheManager",
                        "Error while storing cached media content: " + e.getMessage(), e);
                removeItem(item.name);
                throw new DRMAgentException("Error while storing cached media content: "
                        + e.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, e);
            }

        }
        finally {
            releaseLock(item.name, lock);
        }

        DRMUtilities.logDebug("CacheManager", "Cached data %s stored in %d ms : %s",
                item.name, System.currentTimeMillis() - ms, item);
    }

    /**
     * Prepare the desired cache file by ensuring the path and the file exist.
     *
     * @param name
     *            The name of the CacheItem/Key that is being stored
     * @param target
     *            The target file that is being stored
     */
    private static void prepareFile(String name, File target) {
        // Ensures that the parent directories and an empty target file exist before they are
        // opened for writing. Any failure is rethrown as IO_FILE_CREATION_FAILED.
        try {
            if (!target.getParentFile().exists()) {
                if (!target.getParentFile().mkdirs()) {
                    DRMUtilities.logError("CacheManager",
                            "Could not create parent directory structure");
                    throw new DRMAgentException(
                            "Could not create parent directory structure",
                            DRMError.IO_FILE_CREATION_FAILED);
                }
            }
            if (!target.exists()) {
                if (!target.createNewFile()) {
                    DRMUtilities.logError("CacheManager", "Could not create cache file");
                    throw new DRMAgentException("Could not create cache file",
                            DRMError.IO_FILE_CREATION_FAILED);
                }
            }

        }
        catch (IOException e) {
            DRMUtilities.logError("CacheManager", "Error while creating cache file " + name, e);
            throw new DRMAgentException("Error while creating cache file " + name,
                    DRMError.IO_FILE_CREATION_FAILED);
        }
    }

    /**
     * Loads a cached item from the persistent storage and returns it's
     * representation in memory. The item is read locked while loading.
     *
     * @param name
     *            Name of the cached item
     * @param closeStreams
     *            True to close the input stream once the item is loaded, false
     *            if the caller keeps using it; the lock is then released when
     *            the stream is closed
     * @return The CachedItem instance that has been loaded or null if the item
     *         was not found or had other issues.
     */
    private static CacheItem loadItem(final String name, final boolean closeStreams) {
        // Read-locks the name while the item is loaded. When closeStreams is false and the item
        // comes from a file, the lock stays held until the returned stream is closed. The
        // overridden close() releases it only once, even if close is called again.
        InputStream input = null;
        InputStream loadedInput = null;
        CacheItem item = null;

        final long ms = System.currentTimeMillis();

        Object[] loadArgs = {name,
                (closeStreams ? "will close streams" : "not closing streams")};

        final LockHandle lock = acquireLock(name, false);

        // Paths that return without handing out a stream always release the lock
        boolean release = closeStreams;

        try {
            if (inMemory) {
                item = memoryCache.get(name);
                release = true;
                if (item == null) {
                    release = true;
                    DRMUtilities.logDebug("CacheManager",
                            "Cache file for CacheItem name %s does not exist",
                            name);
                    return null;
                }
            }
            else {
                CacheItem cached = itemCache.get(name);
                if (cached != null) {
                    release = true;
                    if (DRMUtilities.isDetailEnabled()) {
                        Object[] detailArgs = {name, cached};
                    }
                    return cached;
                }

                File f = cacheFileFor(name);

                if (!f.exists()) {
                    DRMUtilities.logDebug("CacheManager",
                            "Cache file for CacheItem name %s does not exist",
                            name);
                    release = true;
                    return null;
                }

                try {

                    final boolean cacheIsPlain;

                    final PushbackInputStream pis = new PushbackInputStream(
                            new BufferedInputStream(new FileInputStream(f)),
                            2) {

                        // Prevents a second close() from releasing the same lock twice. A double
                        // release would underflow the reference counts.
                        boolean closed = false;

                        @Override
                        public final void close() throws IOException {
                            super.close();
                            if (!closeStreams && !closed) {
                                releaseLock(name, lock);
                                closed = true;
                            }
                        }
                    };
                    input = pis;

                    // The first two bytes tell a zipped record from a plain one. They are pushed
                    // back so that the record parser still sees them.
                    byte[] magic = new byte[2];
                    if (pis.read(magic, 0, 2) != 2) {
                        pis.close();
                        throw new DRMAgentException("Could not read 1st 2 bytes",
                                DRMError.CACHE_CONSISTENCY_ERROR);
                    }

                    pis.unread(magic, 0, 2);

                    // 0x50 0x4b is the ASCII "PK" that starts every zip local header. Plain
                    // records must therefore never begin with those bytes.
                    cacheIsPlain = !(magic[0] == 0x50 && magic[1] == 0x4b);

                    if (!cacheIsPlain) {
                        ZipInputStream zis = new ZipInputStream(input);
                        if (!"CachedItem".equals(zis.getNextEntry().getName())) {
                            throw new DRMAgentException("Names in zip do not match",
                                    DRMError.CACHE_CONSISTENCY_ERROR);
                        }
                        input = new BufferedInputStream(zis, 4096);
                    }

                    loadedInput = input;
                    try {
                        item = CacheItem.load(input);
                    }
                    finally {
                        if (closeStreams) {
                            input.close();
                        }
                    }
                }
                catch (Exception e) {
                    DRMUtilities.logError("CacheManager",
                            "Error while loading cache item: " + e.getMessage(), e);
                    if (input != null) {
                        try {
                            input.close();
                        }
                        catch (IOException ie) {
                            DRMUtilities.logError("CacheManager",
                                    "Error while closing stream: " + ie.getMessage(), ie);
                        }
                    }

                    // Remove the broken item from cache
                    removeItem(name);
                }
            }

        }
        finally {
            if (release) {
                releaseLock(name, lock);
            }
        }

        if (DRMUtilities.isDetailEnabled() && item != null) {
            Object[] detailArgs = {item.name, System.currentTimeMillis() - ms, item};
        }

        return item;
    }

    /**
     * Removes a particular item from cache, either in memory or in file.
     *
     * @param name
     *            Name of the item to be removed.
     */
    public static void removeItem(String name) {
        // This does not lock. It is called from within the locked store and load paths, and also
        // from validation code.
        if (inMemory) {
            memoryCache.remove(name);
        }
        else {
            /*
             * remove cached file
             */
            DRMUtilities.logError("CacheManager", "Error loading CacheItem " + name
                    + " from cache, will remove cached item");
            final File f = cacheFileFor(name);
            if (!f.delete()) {
                f.deleteOnExit();
            }
        }
    }

    /**
     * Removes cache files. This removal does not do locking, call it from
     * within a locked context.
     *
     * @param name
     *            Name of item to be removed.
     * @param files
     *            Files to be removed
     */
    private static void removeFiles(String name, File... files) {
        if (inMemory) {
            memoryCache.remove(name);
        }
        else {
            /*
             * remove cached files
             */
            DRMUtilities.logError("CacheManager",
                    "Error loading CacheItem " + name
                            + " from cache, will remove cached items");
            for (File f : files) {
                if (!f.delete()) {
                    f.deleteOnExit();
                }
            }
        }
    }

    /**
     * Resolves the file system file for a given CacheItem name.
     *
     * @param name
     *            The name of the item to resolve the file system entry for
     * @return The file resolved
     */
    private static File cacheFileFor(String name) {
        File f;

        // Names split on "-", as produced by buildKey. A name with no dash, such as "cache.idx",
        // goes straight under cacheDir.
        String[] parts = name.split("-");
        if (parts.length == 1) {
            f = new File(cacheDir, parts[0]);
        }
        else {
            String dir = parts[0];
            String file = parts[1];

            String path;
            path = cacheDir;
            path += (cacheDir.endsWith("/") ? "" : "/");
            // Uses the first seven characters of the first part as nested single-character
            // directories. For example, "abcdefg…-xyz" becomes cacheDir/a/b/c/d/e/f/g/xyz. The
            // first part must be at least seven characters long, or charAt throws.
            for (int i = 0; i <= 6; ++i) {
                path += dir.charAt(i) + "/";
            }
            f = new File(path, file);
        }

        return f;
    }

    /**
     * Generates a cache key for a given url using the default key name
     *
     * @param url
     *            The url for which to generate a key
     * @return The cache key for the url
     */
    public static String cacheKey(String url) {
        return buildKey(url, "DEFAULT", null);
    }

    /**
     * Returns "<md5(url)>-<md5(url+keyName+range)>". Requests that differ only in their Range
     * share a directory but get different files.
     */
    public static String buildKey(String url, String keyName, String headers) {
        // Strip query if present
        if (stripQuery && url.contains("?")) {
            url = url.split("\\?")[0];
        }

        // Use the value of the Range header, if any
        String range = "";
        for (String[] h : (List<String[]>) DRMUtilities.parseHeaders(headers)) {
            // The last Range header wins. The header-name match is case-sensitive.
            range = "Range".equals(h[0]) ? h[1] : range;
        }

        // Hash the url and the concatenated url/keyname/range
        String uMd5 = DRMUtilities.md5Hex(url.getBytes());
        String keyIn = url + (keyName == null ? "" : keyName) + range;
        String cMd5 = DRMUtilities.md5Hex(keyIn.getBytes());

        return uMd5 + "-" + cMd5;
    }

    /**
     * Gets the DRMCacheInfo object for item with specified cacheKey
     *
     * @param cacheKey
     *            The cacheKey for which to get the information
     * @return The DRMCacheInfo representing the data in the cacheKey
     */
    public static DRMCacheInfo getCacheInfo(String cacheKey) {
        try {
            CacheItem item = loadItem(cacheKey, true);
            if (item == null
                    || item.getType() != CacheItemType.CACHED_MEDIA_INFO) {
                return null;
            }

            CachedMediaInfo cmi = (CachedMediaInfo) item;

            // Extract and assign simple properties first
            DRMCacheState state = cmi.isVideoComplete() ? DRMCacheState.COMPLETE : cmi
                    .getVideoChunkCount() > 0 ? DRMCacheState.PARTIAL
                    : DRMCacheState.NONE;
            String cacheKeyStr = cacheKey;
            DRMContent.VideoQualityLevel vTrack = cmi.getVideoTrack()
                    .getQualityLevel();
            long videoDuration = (long) cmi.getVideoTotalDuration();
            long mediaDuration = (long) cmi.getVideoDuration();
            long downloadSize = cmi.getDownloadedSize();
            long totalSize = cmi.getTotalSize();
            URI originUrl = cmi.rootUrl.toURI();

            // Extract audio tracks
            List<DRMContent.AudioTrack> aTracks = new ArrayList<DRMContent.AudioTrack>();
            for (CachedMediaInfo.CachedAudioTrack track : cmi.getAudioTracks()
                    .values()) {
                aTracks.add(track.getAudioTrack());
            }
            // Extract subtitle tracks
            List<DRMContent.SubtitleTrack> sTracks = new ArrayList<DRMContent.SubtitleTrack>();
            for (CachedMediaInfo.CachedSubtitleTrack track : cmi
                    .getSubtitleTracks().values()) {
                sTracks.add(track.getSubtitleTrack());
            }

            // Instantiate the cache info object
            DRMCacheInfo cacheInfo = new DRMCacheInfo(originUrl, cacheKeyStr,
                    state, vTrack, aTracks, sTracks, videoDuration,
                    mediaDuration, downloadSize, totalSize);
            return cacheInfo;
        }
        catch (Exception e) {
            throw new DRMAgentException(
                    "Unable to load cache information: " + e.getMessage(),
                    DRMError.IO_ERROR, e);
        }
    }

    /**
     * Builds an in-memory CachedMediaContent item
     *
     * @param name
     *            The name of the item to build it with
     * @param requestMethod
     *            The HTTP method the item was requested with
     * @param responseCode
     *            The HTTP response code of the item
     * @param headers
     *            The HTTP headers used to retrieve the data
     * @param size
     *            The size of the data
     * @param data
     *            The data to be stored
     * @return The CachedMediaContent item that is built (not stored)
     */
    public static CacheEntry createMediaContentFromBytes(String name, String requestMethod,
            int responseCode, String headers, int size, byte[] data) {
        return createMediaContent(name, requestMethod, responseCode, headers, size, data);
    }

    public static CacheEntry createMediaContent(String name, String requestMethod,
            int responseCode, String headers, int size, byte[] data) {

        List<String[]> headerValues = DRMUtilities.parseHeaders(headers);

        CacheEntry item = new CacheEntry();
        item.name = name;
        item.responseCode = responseCode;
        item.headers = headers;
        item.totalSize = size;
        // Capacity comes from the declared size. totalSize is later replaced by the header values,
        // or by data.length when there are no headers.
        item.setResponseBodySize(size);
        item.setData(data);
        item.requestMethod = requestMethod;

        if (!headerValues.isEmpty()) {
            applyHeaders(item, headerValues);
        }
        else if (data != null) {
            item.totalSize = data.length;
        }

        return item;
    }

    /**
     * With Content-Range "bytes 100-199/1000", the start is 100, the end is 199 and the total is
     * 1000. With only Content-Length 1000, the range is 0 to 1000 and the end is exclusive. If
     * Content-Range does not match the pattern, all three stay at -1.
     */
    private static void applyHeaders(CacheEntry item, List<String[]> headers) {

        long endRange = -1;

        String[] header = findHeader("Content-Range", headers);

        long totalSize = -1;
        long startRange = -1;
        if (header == null) {

            header = findHeader("Content-Length", headers);
            if (header == null) {
                throw new RuntimeException(
                        "Could not find any usable headers");
            }

            totalSize = Long.parseLong(header[1]);
            startRange = 0;
            endRange = totalSize;
        }
        else {
            Pattern p = Pattern
                    .compile("bytes (\\d{1,20})-(\\d{1,20})/(\\d{1,20})");
            Matcher m = p.matcher(header[1]);

            if (m.matches()) {
                startRange = Long.parseLong(m.group(1));
                endRange = Long.parseLong(m.group(2));
                totalSize = Long.parseLong(m.group(3));
            }
        }

        item.totalSize = totalSize;
        item.rangeStart = startRange;
        item.rangeEnd = endRange;
    }

    private static String[] findHeader(String name, List<String[]> headers) {
        for (String[] header : headers) {
            if (name.equals(header[0])) {
                return header;
            }
        }
        return null;
    }

    /**
     * Counts the request before waiting, so releaseLock on another thread cannot drop the entry
     * while this thread waits. A timeout undoes the count. The read and write locks are reentrant,
     * but one thread cannot upgrade a read lock to a write lock.
     */
    private static LockHandle acquireLock(String name, boolean write) {
        Object[] logArgs = {write ? "write" : "read", name};

        globalLock.lock();
        LockEntry entry;
        try {
            entry = lockEntries.get(name);
            if (entry == null) {
                entry = new LockEntry();
                entry.rwLock = new ReentrantReadWriteLock();
                lockEntries.put(name, entry);
            }

            // Increment reference count
            entry.readRefs += write ? 0 : 1;
            entry.writeRefs += write ? 1 : 0;

        }
        finally {
            globalLock.unlock();
        }

        // Obtain the actual lock

        try {
            Lock actualLock;

            actualLock = write ? entry.rwLock.writeLock() : entry.rwLock
                    .readLock();

            if (!actualLock.tryLock(15000, TimeUnit.MILLISECONDS)) {
                String msg = "Could not obtain cache item " + (write
                        ? "write"
                        : "read")
                        + " locker lock before timeout: " + name;
                DRMUtilities.logError("CacheManager", msg);
                // The counts are changed here under globalLock.
                globalLock.lock();
                try {
                    entry.readRefs -= write ? 0 : 1;
                    entry.writeRefs -= write ? 1 : 0;
                    if (entry.readRefs == 0 && entry.writeRefs == 0) {
                        lockEntries.remove(name);
                    }
                }
                finally {
                    globalLock.unlock();
                }
                throw new DRMAgentException(msg, DRMError.IO_ERROR);
            }

            new StringBuilder("  Read Ref:  ").append(entry.readRefs);
            new StringBuilder("  Write Ref: ").append(entry.writeRefs);

            LockHandle ret = new LockHandle();
            ret.lock = actualLock;
            ret.read = !write;
            return ret;
        }
        catch (InterruptedException ie) {
            DRMUtilities.logError("CacheManager",
                    "Interrupted while obtaining cache item lock", ie);
            throw new DRMAgentException(
                    "Interrupted while obtaining cache item lock",
                    DRMError.INTERRUPTED);
        }
    }

    private static void releaseLock(String name, LockHandle handle) {
        globalLock.lock();
        try {
            // release locks, All instances ought to have an entry in lockEntries

            LockEntry entry = lockEntries.get(name);
            if (entry == null) {
                throw new DRMAgentException(
                        "No lock holder availble when going to unlock: " + name,
                        DRMError.INVALID_STATE);
            }

            // Must be called by the thread that acquired the lock. The exception is a read lock
            // released through a stream's close().
            handle.lock.unlock();

            // Decrease reference count
            entry.readRefs -= handle.read ? 1 : 0;
            entry.writeRefs -= handle.read ? 0 : 1;

            if (DRMUtilities.isDetailEnabled()) {
                new StringBuilder("  Read Ref:  ").append(entry.readRefs);
                new StringBuilder("  Write Ref: ").append(entry.writeRefs);
            }

            // The entry is removed only when nobody holds or waits on the lock. A later acquire
            // then creates a new ReentrantReadWriteLock.
            if (entry.readRefs == 0 && entry.writeRefs == 0) {
                lockEntries.remove(name);
            }
        }
        finally {
            globalLock.unlock();
        }
    }

    /**
     * Gets the amount of space occupied for the item.
     *
     * @param cacheName
     *            The cache key of the item to calculate the occupied space for
     * @return The size of the item in bytes
     */
    public static long getSpaceOccupied(String cacheName) {
        long size = 0;

        final long ms = System.currentTimeMillis();

        try {
            final File f = cacheFileFor(cacheName);

            // Any read failure, including a missing file, is caught below and reported as 0 bytes.
            CacheItemType type = readItemType(f);
            switch (type) {
                case CACHED_MEDIA_INFO:
                    // A media info record counts every sibling file in its directory except
                    // itself.
                    File[] list = f.getParentFile().listFiles(
                            new CacheFileFilter(f));
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            size += list[i].length();
                        }
                    }
                    break;
                case CACHED_MEDIA_CONTENT:
                    size += f.length();
                    break;
            }
        }
        catch (Exception e) {
            DRMUtilities.logError("CacheManager",
                    "Error occurred while calculating space occupied: "
                            + e.getMessage(), e);
            return 0;
        }

        DRMUtilities.logInfo("CacheManager",
                "Calculated space occupied by %s completed in %d ms", cacheName,
                System.currentTimeMillis() - ms);
        return size;
    }

    /**
     * Reads the type of a CacheItem from the file
     *
     * @param f
     *            File having the item
     * @return The CacheItem type
     * @throws Exception
     */
    private static CacheItemType readItemType(File f) throws Exception {
        // Reads only the leading int of the record, the ordinal of its type, after removing a zip
        // wrapper if there is one.
        PushbackInputStream pis = new PushbackInputStream(
                new BufferedInputStream(new FileInputStream(f)), 2);
        InputStream input = pis;

        byte[] magic = new byte[2];
        if (pis.read(magic, 0, 2) != 2) {
            pis.close();
            throw new DRMAgentException("Could not read 1st 2 bytes",
                    DRMError.CACHE_CONSISTENCY_ERROR);
        }

        pis.unread(magic, 0, 2);

        final boolean cacheIsPlain = !(magic[0] == 0x50 && magic[1] == 0x4b);

        if (!cacheIsPlain) {
            ZipInputStream zis = new ZipInputStream(pis);
            ZipEntry ze = zis.getNextEntry();
            if ("CachedItem".equals(ze.getName())) {
                input = new BufferedInputStream(zis, 4);
            }
            else {
                throw new DRMAgentException("Names in zip do not match",
                        DRMError.CACHE_CONSISTENCY_ERROR);
            }
        }

        DataInputStream in = null;

        int ordinal;
        try {
            in = new DataInputStream(input);
            ordinal = in.readInt();
        }
        finally {
            if (in != null) {
                in.close();
            }
        }

        return CacheItemType.fromOrdinal(ordinal);
    }

    /**
     * Creates a CacheMediaInfo object with the specified arguments
     *
     * @param name
     *            The name to assign to the object
     * @param url
     *            The url assigned to the object
     * @return A CacheMediaInfo object with the specified arguments
     */
    public static CachedMediaInfo createMediaInfo(String name, URL url) {
        CachedMediaInfo info = new CachedMediaInfo();
        info.name = name;
        info.rootUrl = url;
        return info;
    }

    /**
     * Deletes a record from the cache, then clears the directory that
     * contained it.
     *
     * @param name
     *            The name of the cacheItem to remove
     */
    public static void deleteItem(String name) {
        LockHandle lock = acquireLock(name, true);

        File f = null;
        try {
            if (inMemory) {
                memoryCache.remove(name);
            }
            else {
                if (itemCache.containsKey(name)) {
                    itemCache.remove(name);
                }
                // f is set only on the file path. The second block uses it only when inMemory is
                // false.
                f = CacheManager2.cacheFileFor(name);
                if (f.exists()) {
                    if (!f.delete()) {
                        f.deleteOnExit();
                    }
                }
            }
        }
        finally {
            releaseLock(name, lock);
        }

        // The lock is taken again for the directory sweep. Between the two blocks another writer
        // may store the same name and lose its files.
        lock = acquireLock(name, true);
        try {
            if (!inMemory) {
                // The directory is shared by every key with the same url hash, so all of those
                // entries are wiped.
                File dir = f.getParentFile();
                if (dir.exists()) {
                    DRMUtilities.clearDirectory(dir);
                }
            }
        }
        finally {
            releaseLock(name, lock);
        }

    }

    /**
     * Loads a CacheEntry item from cache
     *
     * @param name
     *            The name of the item to load
     * @return The loaded item
     */
    public static CacheEntry loadMediaContent(String name) {
        // The read lock stays held until the caller closes the content stream.
        CacheItem item = loadItem(name, false);

        CacheEntry content = null;
        if (item instanceof CacheEntry) {
            content = (CacheEntry) item;
        }
        else {
            DRMUtilities
                    .logWarning("CacheManager",
                            "Loaded CacheItem %s, expected CachedMediaContent but it is %s",
                            name, item == null ? "null" : item.getType().name());
        }

        return content;
    }

    /**
     * Loads a CachedMediaInfo item from cache
     *
     * @param name
     *            The name of the item to load
     * @return The loaded CachedMediaInfo item
     */
    public static CachedMediaInfo loadContentInfo(String name) {
        CacheItem item = loadItem(name, true);
        CachedMediaInfo cci = null;
        if (item instanceof CachedMediaInfo) {
            cci = (CachedMediaInfo) item;
        }
        else {
            DRMUtilities
                    .logWarning("CacheManager",
                            "Loaded CacheItem %s, expected CachedContentInfo but it is %s",
                            name, item == null ? "null" : item.getType().name());
        }
        return cci;
    }

    public static CacheIndex loadIndex() {
        DRMUtilities.logDebug("CacheManager", "Loading cache index");
        CacheItem item = loadItem("cache.idx", true);
        CacheIndex ci = null;
        if (item instanceof CacheIndex) {
            ci = (CacheIndex) item;
            DRMUtilities.logDebug("CacheManager", "Cache index loaded: " + ci);

            // If last write was older than an hour ago, check existance of
            // items
            boolean purge = false;
            // The index is checked against the files at most once an hour, measured from its last
            // write. 3600000 ms is one hour.
            if (ci.getLastWrite() < System.currentTimeMillis() - 3600000) {
                LockHandle lock = acquireLock("index", false);
                try {
                    List<String> toRemove = new ArrayList<String>();
                    for (String name : ci.cacheNames) {
                        // isCached takes the read lock for each listed name, while the "index"
                        // lock is also held.
                        if (!isCached(name)) {
                            toRemove.add(name);
                            purge = true;
                        }
                    }
                    if (purge) {
                        // Only write if the delete reported modified content
                        if (ci.cacheNames.removeAll(toRemove)) {
                            storeItem(ci);
                        }
                        ci.setLastWrite(System.currentTimeMillis());
                    }
                }
                finally {
                    releaseLock("index", lock);
                }
            }

            ci = (CacheIndex) item;
        }
        else {
            DRMUtilities
                    .logWarning("CacheManager",
                            "Loaded CacheItem %s, expected CachedItemNames but it is %s",
                            "cache.idx", item == null ? "null" : item.getType()
                                    .name());
        }
        return ci;
    }

    /**
     * Builds an in-memory CachedMediaContent item
     *
     * @param name
     *            The name of the item to build it with
     * @param requestMethod
     *            The HTTP method the item was requested with
     * @param responseCode
     *            The HTTP response code of the item
     * @param headers
     *            The HTTP headers used to retrieve the data
     * @param size
     *            The size of the data
     * @param buffer
     *            The data to be stored
     * @return The CachedMediaContent item that is built (not stored)
     */
    public static CacheEntry createMediaContentFromBuffer(String name,
            String requestMethod, int responseCode, String headers, int size, ByteBuffer buffer) {

        List<String[]> headerValues = DRMUtilities.parseHeaders(headers);

        CacheEntry item = new CacheEntry();
        item.name = name;
        item.responseCode = responseCode;
        item.headers = headers;
        item.setResponseBodySize(size);
        item.setBuffer(buffer);
        item.requestMethod = requestMethod;

        if (!headerValues.isEmpty()) {
            applyHeaders(item, headerValues);
        }
        else if (buffer != null) {
            // Unlike createMediaContent, the total size here is the declared size and not the
            // buffer length.
            item.totalSize = size;
        }

        return item;
    }

    /**
     * Checks for the integrity of the cached item. If invalidity is found, it
     * is automatically cleared up if the cleanup parameter is set to true.
     *
     * @param name
     *            The name of the item to check the cache for
     * @param cleanup
     *            True if integrity issues should be cleaned up, false
     *            otherwise.
     * @return true if there were integrity issues, false otherwise
     */
    public static boolean checkIntegrity(final String name, boolean cleanup) {

        // When cleanup is requested a write lock is taken, because storeItem(info) below needs the
        // write lock. This thread's read lock could not be upgraded to it.
        LockHandle lock = acquireLock(name, cleanup);

        try {
            File f = cacheFileFor(name);
            if (!f.exists()) {
                return false;
            }

            // This thread already holds the lock, so the reentrant read lock in loadItem does not
            // block.
            CacheItem item = loadItem(name, true);
            if (item != null
                    && item.getType() == CacheItemType.CACHED_MEDIA_INFO) {
                IntegrityReport report = new IntegrityReport();

                IntegrityOptions options = new CacheManager2.IntegrityOptions();
                options.cleanup = cleanup;
                options.upstreamCached = false;

                CachedMediaInfo info = (CachedMediaInfo) item;

                DRMUtilities.logDebug("CacheManager",
                        "Performing integrity check for " + name + " ("
                                + (cleanup ? "cleanup will be done"
                                        : "no cleanup requested") + ")");
                long ms = System.currentTimeMillis();

                boolean errorFound = false;

                errorFound |= validateTrack(info.getVideoTrack(), options, report);
                for (CachedMediaInfo.CachedAudioTrack track : info.getAudioTracks().values()) {
                    errorFound |= validateTrack(track, options, report);
                }
                for (CachedMediaInfo.CachedSubtitleTrack track : info.getSubtitleTracks().values()) {
                    errorFound |= validateTrack(track, options, report);
                }

                ms = System.currentTimeMillis() - ms;

                DRMUtilities.logDebug("CacheManager",
                        "Integrity check completed in %d ms", ms);
                DRMUtilities.logDebug("CacheManager",
                        "  Inconsistencies Found:                    %s",
                        report.hasChanges() ? "yes" : "no");
                DRMUtilities.logDebug("CacheManager",
                        "  Cached Media Info Parts Updated:          %d",
                        report.updatedParts);
                DRMUtilities
                        .logDebug("CacheManager",
                                "  Cached Media Info Part Targets Removed:   %d",
                                report.removedTargets);

                if (errorFound && cleanup) {
                    DRMUtilities
                            .logDebug("CacheManager",
                                    "Integrity check found cache issues, will persist cleaned up cache information");
                    storeItem(info);
                }

                return errorFound;

            }
            else {
                return false;
            }
        }
        finally {
            releaseLock(name, lock);
        }
    }

    /**
     * cleanup and upstreamCached decide whether repaired info is stored and whether validation
     * continues past an incomplete chunk.
     */
    public static final class IntegrityOptions {
        public boolean cleanup;

        public boolean upstreamCached;
    }

    /**
     * Counts the repairs made while validating. A set dirty flag alone does not make hasChanges()
     * true.
     */
    public static final class IntegrityReport {
        public int updatedParts;

        public int removedTargets;

        public boolean dirty;

        public final boolean hasChanges() {
            return updatedParts > 0 || removedTargets > 0;
        }
    }

    /**
     * Returns true if any chunk's complete flag was changed.
     */
    private static boolean validateTrack(CachedMediaInfo.CachedTrack track,
            IntegrityOptions options, IntegrityReport report) {
        DRMUtilities.logDebug("CacheManager",
                "Validating cached media info track of type " + track.getType());

        // Once a part not marked as cached is found, validation stops after
        // the next part unless upstream parts are assumed cached
        boolean shouldBreak = false;

        boolean dirty = false;

        for (CachedMediaInfo.CachedChunk chunk : track.getChunks()) {
            if (shouldBreak && !options.upstreamCached) {
                DRMUtilities.logDebug("CacheManager",
                        "Upstream part not marked as cached, breaking out");
                break;
            }

            if (!chunk.complete) {
                DRMUtilities
                        .logDebug("CacheManager",
                                "Will exit validation in the next loop, upstream part not marked as cached");
                shouldBreak = true;
            }

            boolean localDirty = validatePart(chunk, report);
            dirty |= localDirty;

            // Keep going if validation found the part to be fully cached
            // after all
            if (shouldBreak && localDirty && chunk.complete) {
                DRMUtilities
                        .logDebug("CacheManager",
                                "Resetting shouldBreak flag to examine next item after validation proved it was actually fully cached after all");
                shouldBreak = false;
            }
        }

        report.dirty |= dirty;

        DRMUtilities.logDebug("CacheManager", "Validation completed: "
                + (report.hasChanges() ? "cache inconsistencies found"
                        : "no errors found") + " dirty: "
                + (report.dirty ? "yes" : "no"));

        return dirty;
    }

    /**
     * Brings part.complete in line with what is actually cached. A target that is missing, fails
     * to load, or throws clears the flag. If every target is cached, the flag is set. Returns true
     * when the flag changed.
     */
    public static boolean validatePart(CachedMediaInfo.CachedChunk part,
            IntegrityReport report) {
        DRMUtilities.logDebug("CacheManager",
                "Validating cached media info part: " + part.name + "/"
                        + part.index + "/" + part.complete);

        boolean allCached = true;
        boolean dirty = false;

        for (CachedMediaInfo.PartTarget target : part.parts) {
            DRMUtilities.logDebug("CacheManager",
                    "Validating cached media info part target: "
                            + target.cacheName + "/"
                            + target.target);

            try {
                if (isCached(target.cacheName)) {
                    CacheEntry item = loadMediaContent(target.cacheName);
                    if (item == null) {
                        report.removedTargets++;
                        if (part.complete) {
                            report.updatedParts++;
                            part.complete = false;
                            dirty = true;
                        }
                        allCached = false;
                    }
                    else {
                        // Opening and closing the stream checks that the content is readable.
                        // Closing it also releases the read lock taken by loadMediaContent.
                        InputStream stream = item.openStream();
                        stream.close();
                    }
                }
                else {
                    if (part.complete) {
                        report.updatedParts++;
                        part.complete = false;
                        dirty = true;
                    }
                    allCached = false;
                }
            }
            catch (Exception e) {
                DRMUtilities.logError("CacheManager",
                        "Error while validating target for: " + target.target, e);
                // Mark complete dirty, to force revalidation
                if (part.complete) {
                    report.updatedParts++;
                    part.complete = false;
                    dirty = true;
                }
                allCached = false;
            }
        }

        // Mark complete if everything seems fine, but was not marked as
        // complete
        if (allCached && !part.complete) {
            report.updatedParts++;
            part.complete = true;
            dirty = true;
        }

        report.dirty |= dirty;

        return dirty;
    }

    /**
     * A target that is not cached at all still returns true. Only a cached target that fails to
     * load or open returns false.
     */
    public static boolean validateTarget(CachedMediaInfo.PartTarget target) {
        DRMUtilities.logDebug("CacheManager",
                "Validating cached media info part target: "
                        + target.cacheName + "/"
                        + target.target);

        try {
            if (isCached(target.cacheName)) {
                CacheEntry item = loadMediaContent(target.cacheName);
                InputStream stream = item.openStream();
                stream.close();
            }

            return true;
        }
        catch (Exception e) {
            DRMUtilities.logError("CacheManager",
                    "Error while validating target for: " + target.target);
            return false;
        }
    }

    private static final class LockEntry {
        ReentrantReadWriteLock rwLock;

        int readRefs;

        int writeRefs;
    }

    private static final class LockHandle {
        Lock lock;

        boolean read;
    }
}
