/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a DRM session manager that fetches its keys; its events.
 */
package com.obmelia.android.exoplayer.drm;

public final class StreamingDrmSessionManager {

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private StreamingDrmSessionManager() {
    }
}
