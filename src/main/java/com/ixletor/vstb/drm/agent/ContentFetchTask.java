/*
 * Fetches the DRM content of a media asset: run() picks the format from the asset's type, asks
 * DrmAgentManager for the content and reports through the callback, unless the task was cancelled
 * first.
 */
package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.impl.location.Task;
import com.ixletor.vstb.tracking.MediaAsset;

/**
 * Retrieves the DRM content of a media asset from the agent and hands it to the callback; any
 * failure is reported as onFailure().
 */
class ContentFetchTask implements Task {

    final MediaAsset item;
    final LicenseCallback callback;

    /**
     * Volatile so a cancel() from another thread is seen by run(); it is only checked on entry, so
     * a fetch already under way still calls back.
     */
    private volatile boolean cancelled = false;

    ContentFetchTask(MediaAsset item, LicenseCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }

        // Type 1 selects PIFF; every other type, 0 included, uses HTTP Live Streaming.
        final DRMContentFormat format = item.getType() == 1 ? DRMContentFormat.PIFF : DRMContentFormat.HTTP_LIVE_STREAMING;
        try {
            final DRMContent content = DrmAgentManager.getInstance().acquireContent(item.getPlaybackUrl(), format);
            // A null result is treated like a failure, but unlike an exception nothing is logged.
            if (content == null) {
                callback.onFailure();
                return;
            }
            // The try also covers onSuccess(), so an exception thrown by the callback itself is
            // logged and followed by onFailure().
            callback.onSuccess(content);
        } catch (Exception e) {
            LibraryLogger.log(DrmAgentManager.logTag, LibraryLogger.SecurityLevel.HIGH, describe(), e);
            callback.onFailure();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public String describe() {
        return getClass().getSimpleName() + " " + item.getContentId();
    }
}
