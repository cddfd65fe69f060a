/*
 * Three levels of caching for a content item, from nothing held to the whole item.
 */
package com.obmelia.drmagent.v2;

/**
 * How much of a content item is held in the cache.
 */
public enum DRMCacheState {
    NONE,
    PARTIAL,
    COMPLETE
}
