/*
 * Base for the metadata of each cache entry: a header of type, version, timestamps, name and
 * overwrite flag, followed by a type-specific body that subclasses read and write through load and
 * save. write emits the header and then the body. The static load reads type and version, builds
 * the matching subclass, fills the header fields and lets the subclass read its body. equals and
 * hashCode cover all header fields, so two items with the same name but different timestamps are
 * not equal.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Metadata of a cache entry.
 *
 * There are multiple types of items in cache, all defined in {@link CacheItemType} enum. Each of cache item types defines a subclass inside this package.
 */
public abstract class CacheItem {
    private CacheItemType type;
    private long created;
    private long lastRead;
    private long lastWrite;
    private int version;
    public String name;
    public boolean allowOverwrite;

    protected CacheItem(CacheItemType type, int version) {
        this.type = type;
        this.version = version;
    }

    public final CacheItemType getType() {
        return this.type;
    }

    public final int getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(!(o instanceof CacheItem)) {
            result = false;
        } else {
            CacheItem cacheItem = (CacheItem)o;
            if(this.allowOverwrite != cacheItem.allowOverwrite) {
                result = false;
            } else if(this.created != cacheItem.created) {
                result = false;
            } else if(this.lastRead != cacheItem.lastRead) {
                result = false;
            } else if(this.lastWrite != cacheItem.lastWrite) {
                result = false;
            } else if(this.version != cacheItem.version) {
                result = false;
            } else if(this.type != cacheItem.type) {
                result = false;
            } else {
                result = this.name.equals(cacheItem.name);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.type.hashCode();
        result = 31 * result + this.version;
        result = 31 * result + (int)(this.created ^ this.created >>> 32);
        result = 31 * result + (int)(this.lastRead ^ this.lastRead >>> 32);
        result = 31 * result + (int)(this.lastWrite ^ this.lastWrite >>> 32);
        result = 31 * result + (this.allowOverwrite?1:0);
        return result;
    }

    @Override
    public String toString() {
        return "CacheItem{mCacheName=\'" + this.name + '\'' + ", mCacheItemType=" + this.type + ", mVersion=" + this.version + ", mCreated=" + this.created + ", mLastRead=" + this.lastRead + ", mLastWrite=" + this.lastWrite + ", mAllowOverwrite=" + this.allowOverwrite + "} " + super.toString();
    }

    protected abstract void load(DataInputStream in) throws IOException;

    protected abstract void save(DataOutputStream out) throws IOException;

    public boolean isEphemeral() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    /**
     * The header must come before the body because the static load reads the header first and then
     * hands the rest of the stream to the subclass.
     */
    protected final void write(DataOutputStream stream) throws IOException {
        this.writeHeader(stream);
        this.save(stream);
    }

    protected final void writeHeader(DataOutputStream stream) throws IOException {
        // Every save stamps version 8, so an item loaded with an older version is written back as
        // version 8, and the header fields below are always present in the output.
        this.version = 8;
        // This order must match the reads in the static load: type ordinal and version, then
        // created, lastRead, lastWrite, name and allowOverwrite.
        stream.writeInt(this.type.ordinal());
        stream.writeInt(this.version);
        stream.writeLong(this.created);
        stream.writeLong(this.lastRead);
        stream.writeLong(this.lastWrite);
        stream.writeUTF(this.name);
        stream.writeBoolean(this.allowOverwrite);
    }

    public static final CacheItem load(InputStream inputStream) {
        try {
            // The buffer size is the stream's available byte count clamped to 4096..65536: 100
            // available gives 4096, and 200000 gives 65536.
            int bufferSize = Math.min(65536, Math.max(inputStream.available(), 4096));
            DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream, bufferSize));
            int cacheItemTypeIndex = in.readInt();
            // An ordinal outside the enum throws IllegalArgumentException, which the generic catch
            // below turns into a cache consistency error.
            CacheItemType cacheItemType = CacheItemType.fromOrdinal(cacheItemTypeIndex);
            int cacheItemVersion = in.readInt();
            CacheItem cacheItem;
            switch(cacheItemType) {
                case CACHED_MEDIA_INFO:
                    cacheItem = new CachedMediaInfo(cacheItemVersion);
                    break;
                case CACHED_MEDIA_CONTENT:
                    cacheItem = new CacheEntry(cacheItemVersion);
                    break;
                case CACHE_INDEX:
                    cacheItem = new CacheIndex(cacheItemVersion);
                    break;
                default:
                    throw new DRMAgentException("Unhandled cache item type: " + cacheItemTypeIndex, DRMError.IO_ERROR);
            }

            // Items below version 5 carry no header fields in the stream. Those fields keep
            // whatever the subclass constructor set, and the body is read straight after the
            // version.
            if(cacheItem.version >= 5) {
                cacheItem.created = in.readLong();
                cacheItem.lastRead = in.readLong();
                cacheItem.lastWrite = in.readLong();
                cacheItem.name = in.readUTF();
                cacheItem.allowOverwrite = in.readBoolean();
            }

            try {
                cacheItem.load(in);
            } finally {
                // Closing the DataInputStream also closes the caller's stream. A subclass that
                // returns false from shouldCloseStream leaves it open after reading its body.
                if(cacheItem.shouldCloseStream()) {
                    in.close();
                }

            }

            return cacheItem;
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            DRMUtilities.logError("CacheItem", "Error while loading cache item: " + e.getMessage(), e);
            throw new DRMAgentException("Error while loading cache item: " + e.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, e);
        }
    }

    protected boolean shouldCloseStream() {
        return true;
    }

    /**
     * Default size guess in bytes for subclasses that do not override it.
     */
    protected int estimateSize() {
        return 81920;
    }

    public final void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public final void setLastWrite(long lastWrite) {
        this.lastWrite = lastWrite;
    }

    public final void setCreated(long created) {
        this.created = created;
    }

    public final long getLastWrite() {
        return this.lastWrite;
    }

    public final long getLastRead() {
        return this.lastRead;
    }
}
