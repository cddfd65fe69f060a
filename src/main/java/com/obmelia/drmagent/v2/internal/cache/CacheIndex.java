/*
 * Holds a set of cache names as one cache item, stored under the fixed name "cache.idx" with
 * overwriting allowed. Its body follows the common CacheItem header: an int count, then each name
 * in modified UTF-8, read back by load in the same order.
 */
package com.obmelia.drmagent.v2.internal.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Index of cache items.
 */
public final class CacheIndex extends CacheItem {
    public Set<String> cacheNames;

    /**
     * New indexes start at version 8, the same value writeHeader stamps on every save.
     */
    public CacheIndex() {
        this(8);
    }

    /**
     * CacheItem.load calls this with the version read from the stream. When that version is below
     * 5, no header fields are read, so the name and allowOverwrite set here stay in effect.
     */
    protected CacheIndex(int version) {
        super(CacheItemType.CACHE_INDEX, version);
        this.name = "cache.idx";
        this.allowOverwrite = true;
        this.cacheNames = new HashSet<String>();
    }

    @Override
    public final boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(!(o instanceof CacheIndex)) {
            result = false;
        } else if(!super.equals(o)) {
            result = false;
        } else {
            CacheIndex that = (CacheIndex)o;
            if(this.cacheNames != null) {
                result = this.cacheNames.equals(that.cacheNames);
            } else {
                result = that.cacheNames == null;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (this.cacheNames != null?this.cacheNames.hashCode():0);
        return result;
    }

    @Override
    public final String toString() {
        return "CacheIndex{mCacheNames=" + this.cacheNames + "} " + super.toString();
    }

    @Override
    protected final void load(DataInputStream in) throws IOException {
        // Names go into the existing set, so duplicates in the stream collapse to one entry.
        int size = in.readInt();

        for(int i = 0; i < size; ++i) {
            this.cacheNames.add(in.readUTF());
        }

        (new Object[1])[0] = Integer.valueOf(this.cacheNames.size());
    }

    @Override
    protected final int estimateSize() {
        // Allows 33 bytes per name and rounds up to whole kilobytes: 100 names give 3300/1024 = 3,
        // plus 1, so 4096; an empty set gives 1024.
        return (this.cacheNames.size() * 33 / 1024 + 1) * 1024;
    }

    @Override
    protected final void save(DataOutputStream out) throws IOException {
        (new Object[1])[0] = Integer.valueOf(this.cacheNames.size());
        out.writeInt(this.cacheNames.size());

        for(String cacheName : this.cacheNames) {
            out.writeUTF(cacheName);
        }

    }

    @Override
    public final boolean isPersistent() {
        return true;
    }
}
