/*
 * Forwards icon outcomes to the request that is waiting for them. A single lazily made instance
 * receives resolution and download results for a target object, and acts only when that target is
 * a CatalogItemImageRequest, ignoring any other. A resolved item is attached to the request, a
 * downloaded bitmap completes it, and either kind of error fails it, while cancellations are only
 * logged. After shutdown every outcome is dropped.
 */
package com.ixletor.vstb.icons;

import android.graphics.Bitmap;

import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.task.callback.CatalogItemImageRequest;

/**
 * Receives the outcome of icon resolution ({@link IconResolveCallback}) and icon downloads
 * ({@link IconDownloadTask}) and hands it to the request that asked for the icon, when the target
 * is a {@link CatalogItemImageRequest}.
 */
public final class AnalyticsReporter {

    private static final String TAG = AnalyticsReporter.class.getSimpleName();

    private static AnalyticsReporter instance;

    /**
     * Volatile so a shutdown on one thread is seen by callbacks on others; once set it is never
     * cleared on this instance.
     */
    private volatile boolean shutdown = false;

    private AnalyticsReporter() {
    }

    /**
     * Holds the class lock, the same one shutdown takes, so a call racing with shutdown gets
     * either the old instance, already dropping outcomes, or a fresh one.
     */
    public static synchronized AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    public void onItemResolved(CatalogItem item, Object target) {
        if (!shutdown && target instanceof CatalogItemImageRequest) {
            ((CatalogItemImageRequest) target).setCatalogItem(item);
        }
    }

    public void onItemError(CatalogItem item, QPError error, Object target) {
        // The item is not used; resolution errors and download failures fail the request in the
        // same way.
        fail(target, error);
    }

    public void onIconDownloaded(Object target, Bitmap bitmap) {
        if (!shutdown && target instanceof CatalogItemImageRequest) {
            ((CatalogItemImageRequest) target).succeed(bitmap);
        }
    }

    public void onIconDownloadFailed(CatalogItem item, Object target, QPError error) {
        fail(target, error);
    }

    public void onIconDownloadCancelled(CatalogItem item, Object target) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, "cancelled " + item);
    }

    private void fail(Object target, QPError error) {
        if (!shutdown && target instanceof CatalogItemImageRequest) {
            ((CatalogItemImageRequest) target).fail(error, true);
        }
    }

    /**
     * Stops handing on outcomes; the next getInstance starts a new reporter.
     */
    public void shutdown() {
        synchronized (AnalyticsReporter.class) {
            shutdown = true;
            // Code still holding this instance keeps dropping outcomes, since only a new instance
            // starts with the flag clear.
            instance = null;
        }
    }
}
