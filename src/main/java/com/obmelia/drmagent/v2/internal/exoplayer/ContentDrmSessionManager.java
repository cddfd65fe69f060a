/*
 * Supplies a MediaCrypto for the content's DRM session, built from init data that the content's
 * license store returns for its content ID. State is kept as an int: 1 after construction, 2 while
 * open runs, 3 once the MediaCrypto is made, 0 if open fails, and 4 whenever getState finds the
 * content's rights valid. getMediaCrypto and requiresSecureDecoderComponent throw
 * IllegalStateException unless the state is 3 or 4, so open must succeed, or rights be valid,
 * before either is called.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCrypto;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.UUID;

/**
 * A {@link DrmSessionManager} that creates its {@link MediaCrypto} from the content's license data.
 */
public final class ContentDrmSessionManager implements DrmSessionManager {

    private DRMContentImpl content;
    private MediaCrypto mediaCrypto;
    private int sessionState;

    public ContentDrmSessionManager(DRMContentImpl content) {
        this.content = content;
        this.sessionState = 1;
    }

    @Override
    public void open(DrmInitData drmInitData) {
        this.sessionState = 2;
        try {
            this.mediaCrypto = new MediaCrypto(UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"),
                    content.getLicenseStore().getInitData(content.getMetaData(DRMMetaData.CONTENT_ID)));
            this.sessionState = 3;
        } catch (Exception e) {
            DRMUtilities.logError("ExoplayerDrmSessionManager", "Error opening content: " + e.getMessage());
            e.printStackTrace();
            // A state of 4, set by getState, is kept on failure; any other state becomes 0.
            if (this.sessionState != 4) {
                this.sessionState = 0;
            }
        }
    }

    @Override
    public void close() {

    }

    @Override
    public int getState() {
        // Calling getState moves the state to 4 whenever the rights are valid, whether or not open
        // has run.
        if (content.getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.VALID) {
            this.sessionState = 4;
        }
        return this.sessionState;
    }

    @Override
    public MediaCrypto getMediaCrypto() {
        if ((this.sessionState != 3 && this.sessionState != 4)) {
            throw new IllegalStateException();
        }
        return this.mediaCrypto;
    }

    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        if ((this.sessionState != 3 && this.sessionState != 4)) {
            throw new IllegalStateException();
        }
        return this.mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }

    @Override
    public Exception getError() {
        // Errors from open are only logged, so none is reported here.
        return null;
    }
}
