/*
 * Checks the disk cache singleton's write and read path: the cache is started with a
 * configuration, a URL becomes a key, the key becomes a file, and bytes are written with a
 * lifetime in milliseconds. Reading follows the same URL, key and file chain, so one URL finds its
 * own bytes and a different URL finds nothing.
 */
package com.ixletor.vstb.hidden.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The disk cache the app's image loader reads and writes.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void writtenBytesReadBackUnderTheUrlsKey() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        cache.start(RuntimeEnvironment.getApplication(), new CacheConfiguration("images"));
        byte[] data = { 1, 2, 3, 4 };
        // The third argument is the entry's lifetime; 60000 ms keeps it valid for the read.
        cache.write(cache.getCacheFile(cache.generateCacheKey("http://127.0.0.1/a.png")), data, 60000L);

        assertArrayEquals(data, cache.readFromStorage(cache.getCacheFile(cache.generateCacheKey("http://127.0.0.1/a.png"))));
        // A URL never written maps to a file with no entry, which reads as null.
        assertNull(cache.readFromStorage(cache.getCacheFile(cache.generateCacheKey("http://127.0.0.1/b.png"))));
    }

    @Test
    public void expiredEntryReadsAsMissingAndIsRemoved() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        cache.start(RuntimeEnvironment.getApplication(), new CacheConfiguration("images"));
        File file = cache.getCacheFile(cache.generateCacheKey("http://127.0.0.1/old.png"));
        // A negative lifetime makes the entry expired from the moment it is written.
        cache.write(file, new byte[] { 9 }, -1000L);

        assertNull(cache.readFromStorage(file));
        // Reading the expired entry also deletes its file.
        assertFalse(file.exists());
    }
}
