/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the DRM data of the media, by scheme.
 */
package com.obmelia.android.exoplayer.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public interface DrmInitData {

    SchemeInitData get(UUID schemeUuid);

    final class Mapped implements DrmInitData {
        private final Map<UUID, SchemeInitData> schemeData = new HashMap<UUID, SchemeInitData>();

        @Override
        public SchemeInitData get(UUID schemeUuid) {
            return schemeData.get(schemeUuid);
        }

        public void put(UUID schemeUuid, SchemeInitData data) {
            schemeData.put(schemeUuid, data);
        }
    }

    final class SchemeInitData {
        public final String mimeType;
        public final byte[] data;

        public SchemeInitData(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
