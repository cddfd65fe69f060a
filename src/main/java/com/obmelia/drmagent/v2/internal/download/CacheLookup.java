package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;

import java.io.IOException;
import java.net.URL;

/**
 * Abstract strategy class designed to provide access to content specific data
 */
public abstract class CacheLookup {


    /**
     * Loads the cached entry for the given request
     *
     * @param request       Specifies request to be executed for download
     * @return              Cached media info for the content
     * @throws IOException  If access to data failed
     */
    public CachedMediaInfo loadEntry( DownloadRequest request ) throws IOException {
        // The base class has no loader, so subclasses that support loading must override this
        // method.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Finds entry in the cache matching with the given request object
     * @param request           Request according to which cache will be browsed to find given entry
     * @return                  Cached entry, null if no entry matches with the given request
     */
    public final CachedMediaInfo findCachedEntry( DownloadRequest request ) {
        // The key comes from the subclass, so this works only where buildCacheKey is overridden;
        // otherwise it throws UnsupportedOperationException.
        final String key = buildCacheKey( request );
        // Only a key the cache reports as present is loaded, so a miss returns null rather than
        // reaching loadContentInfo.
        return CacheManager2.isCached( key ) ? CacheManager2.loadContentInfo( key ) : null;
    }

    /**
     * Opens a session which downloads content for the given request.
     *
     * @param request           Request according to which download operation will be executed.
     * @return                  Session to open
     */
    public DownloadAndPlayHelper.SegmentListener openSession( DownloadRequest request ) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Builds cache key given request object
     * @param from  Request from which key shall be built
     * @return  Cache key for given request
     */
    protected String buildCacheKey( DownloadRequest from ) {
        // Each format's subclass defines its own key, and findCachedEntry depends on this
        // override.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Given universal resource locator and additional key name will produce cache key
     *
     * @param url       Resource locator
     * @param keyName   Name of the key
     * @return          Cache key data for given url and key name
     */
    public static String cacheKeyFor( URL url, String keyName ) {
        // The third argument to buildKey is always null here, so only the URL text and key name
        // form the key.
        return CacheManager2.buildKey(url.toString(), keyName, null);
    }
}
