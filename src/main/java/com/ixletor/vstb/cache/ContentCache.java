/*
 * Keeps one shared list of ContentItems for finished downloads and answers list, entitlement,
 * device-info and encoding requests against it. initialize rebuilds the list from QueueDatabase's
 * completed ids. It keeps an id only when AuthManager has its asset and its cached file exists,
 * and removes the others. It then schedules stale-file cleanup and runs refreshExpired, which
 * purges assets whose time has run out for every provider. fetchItems hands out clones of the list
 * and reruns refreshExpired when more than an hour has passed. The items list, the cleanup timer
 * and lastRefreshTime are the state these methods share.
 */
package com.ixletor.vstb.cache;

import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.cache3.ConnectionMonitor;
import com.ixletor.vstb.cache3.ContentCacheStore;
import com.ixletor.vstb.cache3.PreferenceStore;
import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.download.RightsRequestHandler;
import com.ixletor.vstb.cache.playback.streaming.StreamingPreparation;
import com.ixletor.vstb.playlist.cache.ItemCache;
import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.device.DeviceInfo;
import com.ixletor.vstb.cache.storage.StaleFileCleanupTask;
import com.ixletor.vstb.tracking.DottedPath;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.tracking.SessionEvent;
import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.core.tasks.content.ContentListCallback;
import com.ixletor.vstb.core.tasks.content.DeviceInfoRequest;
import com.ixletor.vstb.core.tasks.content.EncodingRequest;
import com.ixletor.vstb.core.tasks.content.EntitlementRequest;
import com.ixletor.vstb.core.tasks.content.ListRequest;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.extensions.IRemoveOperationExtension;
import com.ixletor.vstb.hidden.extensions.IStaleFileRemover;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LibraryLogger.SecurityLevel;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The ContentCache stores an unordered list of ContentItems. It handles requests for rights
 * and streaming preparations, and provides a central location for cached information in the
 * library.
 */
public class ContentCache 
{
    /**
     * Single instance, created lazily by getInstance and dropped by release.
     */
    private static ContentCache instance;
    private static final String tag = ContentCache.class.getSimpleName();
    /**
     * Live list of cached items; code that changes it synchronizes on the list object itself.
     */
    private ArrayList<ContentItem> items = new ArrayList<ContentItem>();
    /**
     * List built by the latest fetchItems call; it is both handed to the callback and returned,
     * and the next call replaces it.
     */
    private ArrayList<ContentItem> result;
    /**
     * Timer that runs StaleFileCleanupTask; null until initialize schedules it and again after
     * stopTimer.
     */
    private Timer refreshTimer;
    /**
     * Wall-clock millis at the end of the last refreshExpired pass that threw no exception; the
     * in-memory value starts at 0, so the first fetchItems refreshes unless a pass has already
     * completed.
     */
    private long lastRefreshTime = 0;
    
    private ContentCache()
    {
    }
    
    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ContentCache getInstance()
    {
        if (instance == null)
        {
            instance = new ContentCache();
        }
        return instance;
    }

    /**
     * Rebuilds items from scratch. The list is cleared under the lock, but matching items are
     * gathered into a temporary list, so the lock is held only for the clear and the final addAll.
     * Ids that lack an asset, or whose file is gone while the cache root exists, are removed for
     * the library user. Any exception is logged, and refreshExpired still runs afterwards.
     */
    public void initialize() 
    {
        // Sampled once; when stopFlag is set, the id loop ends after its first id.
        boolean stopped = stopFlag;
        try
        {
            synchronized(items)
            {
                items.clear();
            }
            ArrayList<ContentItem> temp = new ArrayList<ContentItem>();
            AuthManager authManager = AuthManager.getInstance();
            String[] ids = QueueDatabase.getInstance().getCompletedIds();
            if (ids != null)
            {
                for (int i = 0; i < ids.length; i++)
                {
                    MediaAsset asset = authManager.getMediaAsset(ids[i]);
                    boolean fileExists = CacheFileManager.fileExists(1, MediaAsset.cacheKeyFor(ids[i]));
                    // Both are required: an item is kept only when its file exists and AuthManager
                    // still has its asset.
                    if (fileExists && asset != null)
                    {
                        LibraryLogger.log(tag, SecurityLevel.LOW, strings[30] + ids[i] + strings[27]);
                        ContentItem item = ContentCacheStore.getInstance().getItem(asset.getContentId());
                        // If the store has no item for the content id, nothing is added, and
                        // nothing is removed either.
                        if (item != null)
                        {
                            temp.add(item);
                        }
                        if (stopped)
                        {
                            break;
                        }
                    }
                    // Example: asset present, file missing, cache root present, so the id is
                    // purged. If the cache root itself is absent, a missing file alone does not
                    // purge the id, but a missing asset always does.
                    if (asset == null || !fileExists && CacheFileManager.rootExists())
                    {
                        LibraryLogger.log(tag, SecurityLevel.LOW, strings[30] + ids[i] + strings[29]);
                        // A placeholder holding only the id and an empty context path; removeItem
                        // keys its provider and catalogue removal on the id.
                        ContentItem item = new ContentItem(ids[i], "");
                        removeItem(item);
                    }
                    if (stopped)
                    {
                        break;
                    }
                }
            }
            synchronized(items)
            {
                items.addAll(temp);
            }
            
            // Cancels any earlier timer, so that calling initialize again does not leave two
            // cleanup timers running.
            stopTimer();
            IStaleFileRemover fileRemover = LibraryService.getInstance().getExtensionsFactory().getStaleFileRemover();
            refreshTimer = new Timer();
            // The first cleanup runs after 60000 ms (one minute), and later runs follow every
            // 21600000 ms (six hours).
            refreshTimer.schedule(new StaleFileCleanupTask(fileRemover), 60000L, 21600000L);
        }
        catch (Exception e)
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[28], e);
        }
        
        // Placed outside the try, so expired rights are purged even when rebuilding the list
        // failed.
        refreshExpired();
    }

    /**
     * Cancels the cleanup timer and clears the field; it does nothing when no timer exists.
     */
    private void stopTimer() 
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Stops cleanup and drops the singleton, so the next getInstance builds a new, empty cache
     * that needs initialize again.
     */
    public void release() 
    {
        stopTimer();
        instance = null;
    }
    
    /**
     * Returns a <code>java.util.ArrayList</code> of ContentItems in this cache library.
     * If the internal copy of ContentItems could not be cloned, that item will not be
     * included in the internal copy.
     * 
     * @return a <code>java.util.ArrayList</code> of ContentItems present in the cache
     */
    public ArrayList<ContentItem> fetchItems(ContentListCallback callback)
    {
        ArrayList<ContentItem> temp = new ArrayList<ContentItem>();
        // When stopFlag is set, only the first item is copied.
        boolean stopped = stopFlag;
        try
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[11] + items.size() + strings[9]);
            // 60 * 60 * 1000 = 3,600,000 ms. Example: if the last refresh was 4,000,000 ms ago,
            // expired rights are purged before the copy is made.
            if ((System.currentTimeMillis() - lastRefreshTime) > 60 * 60 * 1000)
            {
                refreshExpired();
            }
            result = new ArrayList<ContentItem>();
            synchronized(items)
            {
                for (ContentItem item : items)
                {
                    try
                    {
                        // Callers receive clones and not the cached objects; an item that cannot
                        // be cloned is logged and left out.
                        result.add(item.clone());
                    }
                    catch (CloneNotSupportedException cse)
                    {
                        LibraryLogger.log(tag, SecurityLevel.LOW, strings[12], cse);
                    }
                    if (stopped)
                    {
                        break;
                    }
                }
            }
            if (callback != null)
            {
                callback.complete(result);
            }
            // temp is replaced only on success, so after an exception the caller gets an empty
            // list and the callback gets a general unknown error.
            temp = result;
        }
        catch (Exception e)
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[10], e);
            if (callback != null)
            {
                callback.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
            }
        }
        
        return temp;
    }

    /**
     * The callback runs inside fetchItems, so request.finish comes after complete or fail.
     */
    public void handleListRequest(ListRequest request) 
    {
        fetchItems(request.getCallback());
        request.finish();
    }

    /**
     * Removes the item on behalf of the library user, which also takes it out of the in-memory
     * list.
     */
    public void removeItem(ContentItem item) 
    {
        removeItemFromProvider(item, LibraryService.getInstance().getLibraryUserId());
    }

    /**
     * Looks the item up in ContentCacheStore by media id and removes it for the library user.
     */
    public void removeItemById(String mediaId) 
    {
        ContentItem cachedItem = ContentCacheStore.getInstance().getItem(mediaId);
        removeItemFromProvider(cachedItem, LibraryService.getInstance().getLibraryUserId());
    }

    /**
     * Drops one provider's claim on an item that has an id. The provider is removed from
     * AuthManager first, so that hasProviders reflects the removal; the catalogue entry is removed
     * only when no provider is left. Only a removal for the library user can change items, and
     * only an actual removal from the list records a SessionEvent. DownloadManager2 and
     * EventReporter are told about every removal.
     */
    private void removeItemFromProvider(ContentItem item, String providerId)
    {
        LibraryLogger.log(tag, SecurityLevel.LOW, strings[26] + item + strings[23] + providerId + "");
        if (ContentItem.hasId(item))
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[24] + item.toString());
            final String mediaId = item.getId();
            AuthManager authManager = AuthManager.getInstance();
            authManager.removeProvider(mediaId, providerId);
            
            // This must follow removeProvider; checked before it, the provider being removed would
            // still count.
            if (!authManager.hasProviders(mediaId))
            {
                IRemoveOperationExtension remover = LibraryService.getInstance().getExtensionsFactory().getLibraryOperationsFactory().createRemoveOperation();
                // If the extensions factory supplies no remove operation, the catalogue entry is
                // left in place.
                if (remover != null)
                {
                    remover.removeCatalogueItem(item);
                }
            }
            
            boolean result = false;
            // A removal for any other provider leaves the list as it is.
            if (providerId.equals(LibraryService.getInstance().getLibraryUserId()))
            {
                synchronized(items)
                {
                    result = items.remove(item);
                }
            }
            // result is false when the item was not in the list, so no SessionEvent is recorded
            // for items that were never cached.
            if (result)
            {
                final SessionEvent event = new SessionEvent();
                // The event takes the item's id, first context path and type through these setters
                // as named.
                event.setSessionToken(item.getId());
                event.setDeviceId(item.getFirstContextPath());
                event.setAttempts(item.getType());
                ItemCache.getInstance().addItem(event);
            }
            // Called for every provider, not just the library user.
            DownloadManager2.getInstance().setItemDetail(item, providerId);
            EventReporter.getInstance().report(strings[25]);
        }
    }

    /**
     * Removes, for the library user, every queued entry whose DottedPath.lastSegmentOf(category
     * context path) equals categoryId. Entries with no context path are skipped.
     */
    public void removeItemsForCategory(String categoryId) 
    {
        boolean stopped = stopFlag;
        LibraryLogger.log(tag, SecurityLevel.LOW, strings[7] + categoryId + "");
        ArrayList<QueueItem> queue = DownloadManager2.getInstance().getQueue();
        // Walks from the last index down, so that the remaining indexes stay valid if a removal
        // shrinks the queue.
        for (int i = queue.size()-1; i >= 0; i--)
        {
            QueueItem queueItem = queue.get(i);
            String contextPath = queueItem.getCategoryContextPath();
            if (contextPath != null)
            {
                if (DottedPath.lastSegmentOf(contextPath).equals(categoryId))
                {
                    ContentItem item = new ContentItem(queueItem.getContentId(), contextPath);
                    removeItem(item);
                }
            }
            if (stopped)
            {
                break;
            }
        }
        if (BaseRequest.loggingEnabled)
        {
            stopFlag = !stopped;
        }
    }

    /**
     * Purges expired assets for every provider in AuthManager. An asset counts as expired when
     * PreferenceStore's cache timeout is greater than its start time, or when the current time is
     * past its start time. Example: startTime 1000 and now 2000, so it is removed. Example:
     * timeout 5000 and startTime 3000, so it is removed even if now is earlier. Each expired asset
     * is removed for its provider, has its entitlement cleared, and is reported. The library
     * user's expired items are collected and dispatched in one batch.
     */
    public void refreshExpired() 
    {
        // When stopFlag is set, only the first asset of the first provider is looked at.
        boolean stopped = stopFlag;
        LibraryLogger.log(tag, SecurityLevel.LOW, strings[18]);
        try
        {
            final AuthManager authManager = AuthManager.getInstance();
            String[] providers = authManager.getProviderIds();
            ArrayList<ContentItem> expiredPurchases = new ArrayList<ContentItem>();
            // Set once any asset has been removed; it decides whether the refresh time is
            // persisted.
            boolean wasEntitlementCleared = false;
            expired:
            for (String provider : providers)
            {
                MediaAsset[] values = authManager.getAssets(provider);
                for (MediaAsset asset : values)
                {
                    final long startTime = asset.getStartTime();
                    final String contentId = asset.getContentId();
                    LibraryLogger.log(tag, SecurityLevel.LOW, strings[20] + contentId + strings[15] + startTime);
                    // The asset's format serves as the context path of the item built for removal.
                    final String cacheKey = asset.getFormat();
                    check:
                    {
                        if (PreferenceStore.getInstance().getCacheTimeout() > startTime || (System.currentTimeMillis() > startTime))
                        {
                            ContentItem item = new ContentItem();
                            item.setId(contentId);
                            item.addContextPath(cacheKey);
                            // All providers get the removal, but only the library user's expired
                            // items reach listeners through dispatchItems.
                            if (provider.equals(LibraryService.getInstance().getLibraryUserId()))
                            {
                                expiredPurchases.add(item);
                            }
                            // Removal goes through the asset's own provider, so the in-memory list
                            // changes only for the library user.
                            removeItemFromProvider(item, provider);
                            wasEntitlementCleared = true;
                            ConnectionMonitor.getInstance().clearEntitlement(contentId);
                            EventReporter reporter = EventReporter.getInstance();
                            String errorInfo = strings[3] + contentId + strings[17] + startTime;
                            reporter.report(strings[16], errorInfo);
                            if (!stopped)
                            {
                                break check;
                            }
                        }
                        // Reached for assets that are kept; when stopFlag is set, it is also
                        // reached for removed ones.
                        LibraryLogger.log(tag, SecurityLevel.LOW, strings[13] + contentId + strings[14]);
                    }
                    if (stopped)
                    {
                        break expired;
                    }
                }
                if (stopped)
                {
                    break expired;
                }
            }
            if (!expiredPurchases.isEmpty())
            {
                // A single notification carries all of the library user's expired items instead of
                // one call per item.
                dispatchItems(expiredPurchases);
            }
            if (wasEntitlementCleared)
            {
                // Persisted only when something was cleared, so this stored time can lag the
                // lastRefreshTime field, which is updated on every completed pass.
                PreferenceStore.getInstance().putValue(strings[6], Long.toString(System.currentTimeMillis()));
            }
            // Reached only when the pass threw nothing; after a failure, the next fetchItems tries
            // again.
            lastRefreshTime = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[22], e);
            String errorInfo = strings[19] + e.getMessage();
            EventReporter.getInstance().report(strings[21], errorInfo);
        }
    }
    
    /**
     * Logs how many items expired (an empty count when the list is null) and hands the list to
     * DownloadEventReporter.notifyContentItemsExpired.
     */
    public void dispatchItems(ArrayList<ContentItem> items)
    {
        LibraryLogger.log(tag, SecurityLevel.LOW, strings[1] + ((items != null) ?
                                    Integer.toString(items.size()) : "") + strings[0]);
        DownloadEventReporter.getInstance().notifyContentItemsExpired(items);
    }

    /**
     * Membership is decided by ContentItem's equals through ArrayList.contains.
     */
    public boolean containsItem(ContentItem item) 
    {
        return items.contains(item);
    }

    /**
     * Adds the stored ContentItem for the asset's content id when the store has one and the list
     * does not already contain it. A new item is reported with one event. A missing or duplicate
     * item, or an exception, is reported with the other. Holding the lock over both the lookup and
     * the contains check stops two callers from adding the same item.
     */
    public void addItem(MediaAsset asset) 
    {
        boolean stopped = stopFlag;
        try
        {
            synchronized(items)
            {
                ContentItem item = ContentCacheStore.getInstance().getItem(asset.getContentId());
                added:
                {
                    if (item != null && !items.contains(item))
                    {
                        items.add(item);
                        EventReporter.getInstance().report(strings[5], strings[3] + asset.getContentId());
                        if (!stopped)
                        {
                            // Leaving the block here skips the not-added report after a successful
                            // add.
                            break added;
                        }
                        BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
                    }
                    EventReporter.getInstance().report(strings[4], strings[3] + asset.getContentId());
                }
            }
        }
        catch (Exception e)
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[2] + asset + "", e);
            EventReporter.getInstance().report(strings[4], strings[3] + asset.getContentId());
        }
    }

    /**
     * Reads the time persisted by refreshExpired, not the in-memory lastRefreshTime field. It
     * returns 0 when nothing is stored or the stored text is not a valid long.
     */
    public long getLastRefreshTime() 
    {
        long time = 0;
        String lastSaved = PreferenceStore.getInstance().getValue(strings[6]);
        if (lastSaved != null)
        {
            try
            {
                time = Long.parseLong(lastSaved);
            }
            catch (Exception e)
            {
               // Do nothing
            }
        }
        
        return time;
    }

    /**
     * Passes the request's type and refresh flag straight to ConnectionMonitor.checkEntitlement
     * and completes the request with the result.
     */
    public void handleEntitlementRequest(EntitlementRequest request)
    {
        int mode = request.getType();
        boolean useCached = request.isRefresh();
        request.complete(ConnectionMonitor.getInstance().checkEntitlement(mode, useCached));
    }

    /**
     * Completes the request with the model, manufacturer, firmware version and serial number. If
     * any DeviceInfo call throws, the request fails with a general unknown error.
     */
    public void handleDeviceInfoRequest(DeviceInfoRequest request) 
    {
        try
        {
            String model = DeviceInfo.getModel();
            String manufacturer = DeviceInfo.getManufacturer();
            String firmware = DeviceInfo.getFirmwareVersion();
            String serial = DeviceInfo.getSerialNumber();
            request.complete(model, manufacturer, firmware, serial);
        }
        catch (Exception e)
        {
            LibraryLogger.log(tag, SecurityLevel.LOW, strings[8] + request + "", e);
            request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
        }
    }

    /**
     * Serves an encoding by the request's type. Type 1 completes at once from ContentCacheStore if
     * an encoding is cached; otherwise it starts a rights request that finishes through
     * RightsObjectForwarder. Type 5 starts a streaming preparation that finishes through
     * StreamingForwarder. Items without an id fail as invalid content; any other type fails with a
     * general unknown error.
     */
    public void handleEncodingRequest(EncodingRequest request) 
    {
        boolean stopped = stopFlag;
        ContentItem item = request.getItem();
        if (!ContentItem.hasId(item))
        {
            request.fail(QPErrorFactory.getQPErrorFromCode(QPError.UC_INVALID_CONTENT_ITEM), true);
            return;
        }
        
        int type = request.getEncodingType();
        if (type == 1)
        {
            ContentEncoding encoding = ContentCacheStore.getInstance().getEncoding(item, type);
            if (encoding != null)
            {
                // A cached encoding completes the request synchronously, with no rights request.
                request.complete(encoding);
                if (!stopped)
                {
                    return;
                }
            }
            
            RightsRequestHandler handler = new RightsRequestHandler(item, new RightsObjectForwarder(request));
            // The request is completed later by the forwarder's callbacks, not by this method.
            handler.requestRights(false, false, request.getTag());
            if (!stopped)
            {
                return;
            }
        }
        if (type == 5)
        {
            ConnectivityRegistry registry = ConnectivityRegistry.getInstance();
            String connectionType = registry.getConnectionType();
            // The connection type reported by ConnectivityRegistry at this moment is passed to the
            // preparation.
            StreamingPreparation preparation = new StreamingPreparation(item, connectionType, new StreamingForwarder(request));
            preparation.start(request.getTag());
            if (!stopped)
            {
                return;
            }
        }
        
        // Reached for any encoding type other than 1 or 5.
        request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
    }
    
    /**
     * Table of 31 text fragments used in log and event-report messages; it is assigned only once
     * the static initializer below has stored every entry.
     */
    private static final String[] strings;
    /**
     * Builds the entries one at a time. For each entry, the working text is converted character by
     * character; when position reaches the length, the result is interned and stored at the
     * current index. The level counter fixes the order. The default case (level -1) stores index 0
     * and moves to level 0. Each case n stores index n+1 and advances. Case 29 stores index 30,
     * publishes the table and leaves the loop.
     */
    static
    {
        final String[] values = new String[31];
        int index = 0;
        String encoded = "";
        int level = -1;
        next:
        while (true)
        {
            char[] current = encoded.toCharArray();
            int length = current.length;
            int position = 0;
            // one-character strings start with the xor step, the others with the length check
            boolean decryptStep = length == 1;
            while (true)
            {
                if (decryptStep)
                {
                    int count = position;
                    char[] decrypted = current;
                    while (true)
                    {
                        char item = decrypted[position];
                        int key = 0;
                        // The key for each character is chosen by its position modulo 5.
                        switch(count % 5)
                        {
                            case 0 :
                                key = 4;
                                break;
                            case 1 :
                                key = 24;
                                break;
                            case 2 :
                                key = 112;
                                break;
                            case 3 :
                                key = 22;
                                break;
                            default :
                                key = 74;
                                break;
                        }
                        // Each character is replaced in place by its XOR with the chosen key, and
                        // the position then moves forward one.
                        decrypted[position] = (char)(key ^ item);
                        position = count + 1;
                        if (length != 0)
                        {
                            break;
                        }
                        decrypted = current;
                        count = position;
                        position = length;
                    }
                    decryptStep = false;
                    continue;
                }
                // The whole text has been processed, so it becomes the next table entry.
                if (length <= position)
                {
                    final String result = new String(current).intern();
                    switch(level)
                    {
                        case 0:
                            values[index] = result;
                            index = 2;
                            encoded = "";
                            level = 1;
                            continue next;
                        case 1:
                            values[index] = result;
                            index = 3;
                            encoded = "";
                            level = 2;
                            continue next;
                        case 2:
                            values[index] = result;
                            index = 4;
                            encoded = "";
                            level = 3;
                            continue next;
                        case 3:
                            values[index] = result;
                            index = 5;
                            encoded = "";
                            level = 4;
                            continue next;
                        case 4:
                            values[index] = result;
                            index = 6;
                            encoded = "";
                            level = 5;
                            continue next;
                        case 5:
                            values[index] = result;
                            index = 7;
                            encoded = "";
                            level = 6;
                            continue next;
                        case 6:
                            values[index] = result;
                            index = 8;
                            encoded = "";
                            level = 7;
                            continue next;
                        case 7:
                            values[index] = result;
                            index = 9;
                            encoded = "";
                            level = 8;
                            continue next;
                        case 8:
                            values[index] = result;
                            index = 10;
                            encoded = "";
                            level = 9;
                            continue next;
                        case 9:
                            values[index] = result;
                            index = 11;
                            encoded = "";
                            level = 10;
                            continue next;
                        case 10:
                            values[index] = result;
                            index = 12;
                            encoded = "";
                            level = 11;
                            continue next;
                        case 11:
                            values[index] = result;
                            index = 13;
                            encoded = "";
                            level = 12;
                            continue next;
                        case 12:
                            values[index] = result;
                            index = 14;
                            encoded = "";
                            level = 13;
                            continue next;
                        case 13:
                            values[index] = result;
                            index = 15;
                            encoded = "";
                            level = 14;
                            continue next;
                        case 14:
                            values[index] = result;
                            index = 16;
                            encoded = "";
                            level = 15;
                            continue next;
                        case 15:
                            values[index] = result;
                            index = 17;
                            encoded = "";
                            level = 16;
                            continue next;
                        case 16:
                            values[index] = result;
                            index = 18;
                            encoded = "";
                            level = 17;
                            continue next;
                        case 17:
                            values[index] = result;
                            index = 19;
                            encoded = "";
                            level = 18;
                            continue next;
                        case 18:
                            values[index] = result;
                            index = 20;
                            encoded = "";
                            level = 19;
                            continue next;
                        case 19:
                            values[index] = result;
                            index = 21;
                            encoded = "";
                            level = 20;
                            continue next;
                        case 20:
                            values[index] = result;
                            index = 22;
                            encoded = "";
                            level = 21;
                            continue next;
                        case 21:
                            values[index] = result;
                            index = 23;
                            encoded = "";
                            level = 22;
                            continue next;
                        case 22:
                            values[index] = result;
                            index = 24;
                            encoded = "";
                            level = 23;
                            continue next;
                        case 23:
                            values[index] = result;
                            index = 25;
                            encoded = "";
                            level = 24;
                            continue next;
                        case 24:
                            values[index] = result;
                            index = 26;
                            encoded = "";
                            level = 25;
                            continue next;
                        case 25:
                            values[index] = result;
                            index = 27;
                            encoded = "";
                            level = 26;
                            continue next;
                        case 26:
                            values[index] = result;
                            index = 28;
                            encoded = "";
                            level = 27;
                            continue next;
                        case 27:
                            values[index] = result;
                            index = 29;
                            encoded = "";
                            level = 28;
                            continue next;
                        case 28:
                            values[index] = result;
                            index = 30;
                            encoded = "";
                            level = 29;
                            continue next;
                        case 29:
                            values[index] = result;
                            strings = values;
                            break next;
                        default:
                            values[index] = result;
                            index = 1;
                            encoded = "";
                            level = 0;
                            continue next;
                    }
                }
                // Characters remain, so the next pass of the loop runs the conversion step.
                decryptStep = true;
            }
        }
    }

    /**
     * Read into a local at the start of several methods; when set, their loops stop after the
     * first element.
     */
    public static boolean stopFlag = false;
}
