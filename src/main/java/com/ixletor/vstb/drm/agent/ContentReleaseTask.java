/*
 * Releases one DRM content item when run; any exception is logged at HIGH level and not rethrown,
 * and cancel() does nothing, so a queued release always runs.
 */
package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.DRMContent;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.impl.location.Task;

/**
 * Releases a DRM content item on the manager's worker.
 */
class ContentReleaseTask implements Task {

    final DRMContent content;

    ContentReleaseTask(DRMContent content) {
        this.content = content;
    }

    @Override
    public void run() {
        try {
            content.release();
        } catch (Exception e) {
            LibraryLogger.log(DrmAgentManager.logTag, LibraryLogger.SecurityLevel.HIGH, describe(), e);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public String describe() {
        // Names the content by its original URI, as shown in the failure log.
        return getClass().getSimpleName() + " " + content.getOriginalContentURI();
    }
}
