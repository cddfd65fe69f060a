/*
 * Maps provider id to content id to MediaAsset in a synchronized, in-memory singleton. Stores
 * always go under the current provider, the library user id. Lookups by content id fall back to
 * any provider, so an asset received for another user is still found. A provider's map is created
 * on its first store and removed when its last asset goes.
 */
package com.ixletor.vstb.cache3;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the media assets (the rights) received for content items, for each provider (the user
 * the rights were given to).
 */
public final class AuthManager {

    private static AuthManager instance;

    private final Map<String, Map<String, MediaAsset>> assetsByProvider = new HashMap<String, Map<String, MediaAsset>>();

    private AuthManager() {
    }

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    private static String currentProvider() {
        // While the library service is stopped, every store and lookup uses one fixed key instead
        // of a user id.
        return LibraryService.isStopped() ? "" : LibraryService.getInstance().getLibraryUserId();
    }

    /**
     * Keeps the rights received for a content item, for the current user.
     */
    public synchronized void storeAsset(MediaAsset asset) {
        String provider = currentProvider();
        Map<String, MediaAsset> assets = assetsByProvider.get(provider);
        if (assets == null) {
            assets = new HashMap<String, MediaAsset>();
            assetsByProvider.put(provider, assets);
        }
        // A second asset for the same content and provider replaces the first.
        assets.put(asset.getContentId(), asset);
    }

    /**
     * Keeps an asset whose rights were refreshed.
     */
    public synchronized void recordAsset(MediaAsset asset) {
        storeAsset(asset);
    }

    public synchronized boolean hasRights(String contentId) {
        return getMediaAsset(contentId) != null;
    }

    public synchronized MediaAsset getRights(String contentId) {
        return getMediaAsset(contentId);
    }

    /**
     * @return the asset kept for a content item, the current user's first, or null
     */
    public synchronized MediaAsset getMediaAsset(String contentId) {
        Map<String, MediaAsset> own = assetsByProvider.get(currentProvider());
        if (own != null && own.containsKey(contentId)) {
            return own.get(contentId);
        }
        // With assets for content c under u1 and u2, current provider u2 gets its own asset.
        // Current provider u3 gets whichever of u1 and u2 the HashMap yields first, so the order
        // between them is not fixed.
        for (Map<String, MediaAsset> assets : assetsByProvider.values()) {
            if (assets.containsKey(contentId)) {
                return assets.get(contentId);
            }
        }
        return null;
    }

    /**
     * @return the asset a provider holds for a content item, or null
     */
    public synchronized MediaAsset getMediaAsset(String contentId, int delivery, String providerId) {
        // Looks only at the named provider, with no fallback to others.
        Map<String, MediaAsset> assets = assetsByProvider.get(providerId);
        return assets == null ? null : assets.get(contentId);
    }

    public synchronized void removeProvider(String contentId, String providerId) {
        Map<String, MediaAsset> assets = assetsByProvider.get(providerId);
        if (assets != null) {
            assets.remove(contentId);
            // An emptied provider map is dropped, so getProviderIds lists only providers that
            // still hold assets.
            if (assets.isEmpty()) {
                assetsByProvider.remove(providerId);
            }
        }
    }

    public synchronized boolean hasProviders(String contentId) {
        for (Map<String, MediaAsset> assets : assetsByProvider.values()) {
            if (assets.containsKey(contentId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String[] getProviderIds() {
        // Returns a snapshot array that later changes do not affect.
        return assetsByProvider.keySet().toArray(new String[0]);
    }

    public synchronized MediaAsset[] getAssets(String providerId) {
        Map<String, MediaAsset> assets = assetsByProvider.get(providerId);
        return assets == null ? new MediaAsset[0] : assets.values().toArray(new MediaAsset[0]);
    }

    /**
     * Forgets all kept assets.
     */
    public synchronized void shutdown() {
        assetsByProvider.clear();
    }

    /**
     * Clears the assets and drops the singleton under the class lock, the same lock the
     * synchronized static getInstance uses.
     */
    public void close() {
        synchronized (AuthManager.class) {
            shutdown();
            instance = null;
        }
    }
}
