package com.ixletor.rogers.raptv.f.cache;

/**
 * The holder for cache.
 */
interface CacheHolder {
    /**
     * Interface fields are implicitly public static final; this is the one shared ResponseCache.
     */
    final static ResponseCache instance = new ResponseCache();
}
