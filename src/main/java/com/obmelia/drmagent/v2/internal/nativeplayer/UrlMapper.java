package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is a static registry from generated local paths to mapped entries. It is shared by all
 * sessions, and path building is serialized by lock.
 */
public final class UrlMapper {

    // The last updated timestamp, written at the start of the path buffer
    private static long lastUpdated;

    public static String TAG = "URLMapper";

    // The mapped entry
    static public final class MappedEntry {

        // Fields

        // The entry type
        public MappedEntryType entryType;

        // The last modified date of the entry
        public long lastModified;

        // The target local path
        public String target;

        // The original URL
        public String url;

        // The file extension
        public String extension;

        // The content if available
        public byte[] content;

        // If the content is cacheable
        public boolean cacheable;

        // The media sequence number
        public int mediaSequenceNumber;

        // The bandwidth hint
        public int bandwidth;

        // The actual bandwidth
        public int actualBandwidth;

        // The point this entry starts at
        public float startsAt;

        // The UUID of this session
        public UUID uuid;

        // Encryption key, if applicable
        public byte[] encryptionKey;

        // The content type of this entry
        public String contentType;

        // The IV, if present
        public byte[] iv;

        // The byte range start, if applicable
        public long byteRangeStart;

        // The byte range length, if applicable
        public long byteRangeLen;

        // Constructors

        public MappedEntry(String url, String extension) {
            this.url = url;
            this.extension = extension;
        }

        /**
         * Zero means there is no byte range. addEntry only stores a range when its length is
         * positive.
         */
        public final boolean hasByteRange() {
            return (byteRangeLen != 0L);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MappedEntry)) return false;
            final MappedEntry that = (MappedEntry) o;
            if (actualBandwidth != that.actualBandwidth) return false;
            if (bandwidth != that.bandwidth) return false;
            if (byteRangeLen != that.byteRangeLen) return false;
            if (byteRangeStart != that.byteRangeStart) return false;
            if (cacheable != that.cacheable) return false;
            if (lastModified != that.lastModified) return false;
            if (mediaSequenceNumber != that.mediaSequenceNumber) return false;
            if (Float.compare(that.startsAt, startsAt) != 0) return false;
            if (!Arrays.equals(content, that.content)) return false;
            if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null)
                return false;
            if (!Arrays.equals(encryptionKey, that.encryptionKey)) return false;
            if (extension != null ? !extension.equals(that.extension) : that.extension != null)
                return false;
            if (!Arrays.equals(iv, that.iv)) return false;
            if (entryType != that.entryType) return false;
            if (target != null ? !target.equals(that.target) : that.target != null) return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;
            return !(uuid != null ? !uuid.equals(that.uuid) : that.uuid != null);
        }

        @Override
        public final int hashCode() {
            int result = (entryType != null ? entryType.hashCode() : 0);
            result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
            result = 31 * result + (target != null ? target.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (extension != null ? extension.hashCode() : 0);
            result = 31 * result + (content != null ? Arrays.hashCode(content) : 0);
            result = 31 * result + (cacheable ? 1 : 0);
            result = 31 * result + mediaSequenceNumber;
            result = 31 * result + bandwidth;
            result = 31 * result + actualBandwidth;
            // This follows the pattern where a startsAt of +0.0f contributes 0 to the hash.
            result = 31 * result + (startsAt != +0.0f ? Float.floatToIntBits(startsAt) : 0);
            result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
            result = 31 * result + (encryptionKey != null ? Arrays.hashCode(encryptionKey) : 0);
            result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
            result = 31 * result + (iv != null ? Arrays.hashCode(iv) : 0);
            result = 31 * result + (int) (byteRangeStart ^ (byteRangeStart >>> 32));
            result = 31 * result + (int) (byteRangeLen ^ (byteRangeLen >>> 32));
            return result;
        }


        @Override
        public final String toString() {
            return "MappedEntry{" +
                    "mMappedEntryType=" + entryType +
                    ", mLastModified=" + lastModified +
                    ", mTarget='" + target + '\'' +
                    ", mURL='" + url + '\'' +
                    ", mExtension='" + extension + '\'' +
                    ", mContent=" + Arrays.toString(content) +
                    ", mCacheable=" + cacheable +
                    ", mMediaSequenceNumber=" + mediaSequenceNumber +
                    ", mBandwidth=" + bandwidth +
                    ", mActualBandwidth=" + actualBandwidth +
                    ", mStartsAt=" + startsAt +
                    ", mUUID=" + uuid +
                    ", mEncryptionKey=" + Arrays.toString(encryptionKey) +
                    ", mContentType='" + contentType + '\'' +
                    ", mIV=" + Arrays.toString(iv) +
                    ", mByteRangeStart=" + byteRangeStart +
                    ", mByteRangeLen=" + byteRangeLen +
                    "} " + super.toString();
        }

    }

    // Mapped entry types
    public enum MappedEntryType {
        ROOT_PLAYLIST,
        PLAYLIST,
        MEDIA_SEGMENT,
        ENCRYPTION_KEY,
        OTHER
    }

    // The map with cached entries
    private static Map<String, MappedEntry> mappedUrls = new ConcurrentHashMap<String, MappedEntry>(10000);

    // The separator used for building local paths
    private static String separator = "/";

    // The lock that is used to make sure the path building logic is thread-safe
    private static Lock lock = new ReentrantLock();

    // Internal buffer used for building local paths
    private static byte[] buffer = new byte[500];

    // Internal string builder used for building local paths
    private static StringBuilder builder = new StringBuilder(500);

    // Singleton instance
    private static UrlMapper instance = new UrlMapper();

    // Whether to use the alternate hash encoding for local paths
    public static boolean useAlternateEncoding = false;

    // Private constructor; the class is used in a static manner
    private UrlMapper() {

        // Write the last updated timestamp into the buffer
        long lastUpdated = System.currentTimeMillis();
        // The constructor runs during class initialization. The instance field is declared after
        // buffer and builder, so both exist by now. The first 8 bytes of buffer hold this
        // timestamp.
        UrlMapper.lastUpdated = lastUpdated;
        DRMUtilities.writeLongBigEndian(lastUpdated, buffer);

        // Append the separator since this never changes
        builder.append(separator);

    }

    public static MappedEntry getMappedEntry(String localPath) {
        return mappedUrls.get(localPath);
    }

    public static MappedEntry addEntry(final String target, final UUID uuid, final String url, final MappedEntryType mappedEntryType, final String extension, final boolean cacheable, final byte[] content, final String contentType, final int mediaSequenceNumber, final float startsAt, final int bandwidth, final long byteRangeStart, final long byteRangeLen) {
        // Create new entry
        final MappedEntry entry = new MappedEntry(url, extension);

        // Save it
        entry.cacheable = cacheable;
        entry.target = target;
        entry.url = url;
        entry.content = content;
        entry.uuid = uuid;
        entry.contentType = contentType;
        entry.entryType = mappedEntryType;
        entry.mediaSequenceNumber = mediaSequenceNumber;
        entry.startsAt = startsAt;
        entry.bandwidth = bandwidth;

        // A range length of zero or less, such as the -1 passed by mapUrl, leaves both range
        // fields at 0.
        if (byteRangeLen > 0) {
            entry.byteRangeStart = byteRangeStart;
            entry.byteRangeLen = byteRangeLen;
        }

        // Add to map
        final MappedEntry previousEntry = mappedUrls.put(target, entry);

        // Check for newly mapped URL that already exists in the map
        if (previousEntry != null) {
            // The earlier entry has already been replaced by this point, and only the warning
            // records it.
            DRMUtilities.logWarning(TAG, "Newly mapped URL is already present in the map: %s => %s vs %s", target, entry.url, previousEntry.url);
        }

        // Return entry
        return entry;
    }

    public static MappedEntry mapUrl(final UUID uuid, final String url, final MappedEntryType mappedEntryType, final String extension, final boolean cacheable, final byte[] content, final String contentType, final int bandwidth) {
        // This passes -1 for sequence number and start point. Its -1 range length is dropped by
        // addEntry.
        return addEntry(buildLocalPath(url, extension), uuid, url, mappedEntryType, extension, cacheable, content, contentType, -1, -1, bandwidth, -1, -1);
    }

    /**
     * A null uuid clears every entry. Otherwise only entries of that session are removed. In both
     * cases the timestamp is renewed, so later calls to buildLocalPath give the same URL a
     * different path than before.
     */
    public static void clearEntries(final UUID uuid) {
        DRMUtilities.logDebug(TAG, "Clearing out map");

        // Clear out the map
        lock.lock();
        try {
            if (uuid != null) {
                Iterator<Map.Entry<String, MappedEntry>> i = mappedUrls.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, MappedEntry> e = i.next();
                    if (e.getValue().uuid.equals(uuid)) {
                        // Removing keys during this iteration is allowed because the map is a
                        // ConcurrentHashMap.
                        mappedUrls.remove(e.getKey());
                    }
                }
            } else {
                mappedUrls.clear();
            }

            // Grab last updated timestamp
            long lastUpdated = System.currentTimeMillis();

            // Assign new last updated
            UrlMapper.lastUpdated = lastUpdated;

            // Write it into the buffer
            DRMUtilities.writeLongBigEndian(lastUpdated, buffer);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The hash covers the 8-byte timestamp followed by the URL bytes. The same URL maps to the
     * same path until the next clearEntries. For example, a 20-byte URL hashes 28 bytes and yields
     * "/" + hash + "." + extension.
     */
    public static String buildLocalPath(final String s, final String extension) {
        // Convert into bytes
        final byte[] sBytes = s.getBytes();

        // Lock it
        lock.lock();
        try {
            // Check if the buffer has enough to accommodate the extra bytes we need for hashing
            if (sBytes.length + 8 > buffer.length) {
                // The buffer only grows and never shrinks. Bytes beyond sBytes.length + 8 left
                // over from longer earlier URLs are not part of the hash.
                DRMUtilities.logWarning(TAG, "Source length %d is greater than the current buffer length %d, will increase it to %d (reserving 8 bytes extra)", sBytes.length, buffer.length, sBytes.length + 8);

                // Size up the buffer for next call
                buffer = new byte[sBytes.length + 8];

                // Write the last updated timestamp into the new buffer
                DRMUtilities.writeLongBigEndian(lastUpdated, buffer);
            }

            // Write the source into buffer for hashing, preserving offset
            System.arraycopy(sBytes, 0, buffer, 8, sBytes.length);

            // Reset builder
            builder.setLength(separator.length());

            // Append the hash built over current timestamp and source bytes
            if (useAlternateEncoding) {
                // The builder was cut back to the separator length, so every path starts with "/".
                // The hash encoding chosen here changes every generated path.
                DRMUtilities.appendHash64(builder, buffer, sBytes.length + 8);
            } else {
                DRMUtilities.appendMd5(builder, buffer, sBytes.length + 8);
            }

            // Eventually append the extension
            if (extension != null) {
                builder.append(".").append(extension);
            }

            // Output the path
            return builder.toString();
        } finally {
            // Unlock when done
            lock.unlock();
        }
    }

    @Override
    public final String toString() {
        return "URLMapper{" +
                "mMappedURLs=" + mappedUrls +
                '}';
    }

    /**
     * This is done without the lock. All existing mappings are dropped, and previously returned
     * local paths no longer resolve.
     */
    public static void setCapacity(final int capacity) {
        // Clear out what was already set
        mappedUrls.clear();

        // Replace the map with new sized map
        mappedUrls = new ConcurrentHashMap<String, MappedEntry>(capacity);
    }

    /**
     * This logs every entry in full, including content, keys and IVs, through toString.
     */
    public static void dump() {
        DRMUtilities.logDebug(TAG, "Dumping content of URL map");
        for (Map.Entry<String, MappedEntry> entry : mappedUrls.entrySet()) {
            DRMUtilities.logDebug(TAG, entry.getKey() + " -> " + entry.getValue());
        }
    }

}
