/*
 * Immutable snapshot of cache-wide totals, the space used in bytes and the number of items, fixed
 * when the object is built.
 */
package com.obmelia.drmagent.v2;

/**
 * Totals over the whole content cache.
 */
public class DRMCacheStatus {
    /**
     * A long, because a byte total can pass the int limit of about 2 GB.
     */
    private final long mTotalSpaceUsed;
    private final int mTotalContentCount;

    /**
     * @param totalSpaceUsed bytes held by cached content
     * @param totalContentCount number of cached content items
     */
    public DRMCacheStatus(final long totalSpaceUsed, final int totalContentCount) {
        mTotalSpaceUsed = totalSpaceUsed;
        mTotalContentCount = totalContentCount;
    }

    /**
     * @return bytes held by cached content
     */
    public long getTotalSpaceUsed() {
        return mTotalSpaceUsed;
    }

    /**
     * @return number of cached content items
     */
    public int getTotalContentCount() {
        return mTotalContentCount;
    }
}
