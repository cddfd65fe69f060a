package com.ixletor.vstb.cache3;

import com.ixletor.vstb.tracking.MediaAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the media assets (the rights) received for content items, by content id, and the
 * preferred asset of each media name.
 */
public final class AuthManager {

    private static AuthManager instance;

    private final Map<String, MediaAsset> rights = new HashMap<String, MediaAsset>();
    private final Map<String, MediaAsset> assetsByName = new HashMap<String, MediaAsset>();

    private AuthManager() {
    }

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Keeps the rights received for a content item.
     */
    public synchronized void storeAsset(MediaAsset asset) {
        rights.put(asset.getContentId(), asset);
        if (asset.getContentName() != null) {
            assetsByName.put(asset.getContentName(), asset);
        }
    }

    /**
     * Keeps an asset whose rights were refreshed.
     */
    public synchronized void recordAsset(MediaAsset asset) {
        storeAsset(asset);
    }

    public synchronized boolean hasRights(String contentId) {
        return rights.containsKey(contentId);
    }

    public synchronized MediaAsset getRights(String contentId) {
        return rights.get(contentId);
    }

    /**
     * @return the asset kept for a media name, or null
     */
    public synchronized MediaAsset getMediaAsset(String name) {
        return assetsByName.get(name);
    }

    /**
     * Forgets all kept assets.
     */
    public synchronized void shutdown() {
        rights.clear();
        assetsByName.clear();
    }

    public void close() {
        synchronized (AuthManager.class) {
            shutdown();
            instance = null;
        }
    }
}
