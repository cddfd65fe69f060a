/*
 * Keeps licenses in a platform MediaDrm instead of the agent's own store, with one session per key
 * identifier. getInitData opens a session the first time a key is used and returns the same id
 * afterwards. generateChallenge builds a streaming key request in that session, hasRights asks
 * whether the session holds keys, and removeRights closes it. Every method locks the instance, so
 * the session map and the MediaDrm are used by one thread at a time.
 */
package com.obmelia.drmagent.v2.internal;

import android.media.MediaDrm;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A license store kept by the platform's PlayReady MediaDrm instead of the agent's own store: one
 * MediaDrm session per key identifier, whose id is the init data handed to MediaCrypto.
 */
public final class EntitlementManager {
    private static final UUID PLAYREADY_UUID = UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95");

    private final MediaDrm mediaDrm;
    private final Map<String, byte[]> sessions = new HashMap<String, byte[]>();

    public EntitlementManager() {
        try {
            // Construction fails with NOT_SUPPORTED when the platform cannot create a MediaDrm for
            // this scheme.
            mediaDrm = new MediaDrm(PLAYREADY_UUID);
        } catch (Exception e) {
            throw new DRMAgentException("PlayReady is not supported by the platform: " + e.getMessage(), DRMError.NOT_SUPPORTED, e);
        }
    }

    /**
     * Builds a license challenge for the key from the content's protection header.
     */
    public synchronized byte[] generateChallenge(final String keyId, final byte[] protectionData, final String mimeType) {
        try {
            // The key's session is opened here if it has none yet.
            final MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(getInitData(keyId), protectionData, mimeType, MediaDrm.KEY_TYPE_STREAMING, null);
            return request.getData();
        } catch (Exception e) {
            throw new DRMAgentException("Error generating challenge: " + e.getMessage(), DRMError.ENTITLEMENT_PREPARATION_ERROR, e);
        }
    }

    /**
     * @return the session id of the key, opening a session the first time
     */
    public synchronized byte[] getInitData(final String keyId) {
        // A null key id is a valid HashMap key, so it gets one session like any other key.
        byte[] sessionId = sessions.get(keyId);
        if (sessionId == null) {
            try {
                sessionId = mediaDrm.openSession();
            } catch (Exception e) {
                throw new DRMAgentException("Error opening DRM session: " + e.getMessage(), DRMError.GENERAL_DRM_ERROR, e);
            }
            sessions.put(keyId, sessionId);
        }
        return sessionId;
    }

    /**
     * @return true if the key's session holds keys
     */
    public synchronized boolean hasRights(final String keyId) {
        final byte[] sessionId = sessions.get(keyId);
        if (sessionId == null) {
            return false;
        }
        try {
            // Any failure to query counts as no rights instead of an error.
            return !mediaDrm.queryKeyStatus(sessionId).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the key's session, dropping the keys it holds.
     */
    public synchronized void removeRights(final String keyId) {
        // Removed from the map first, so a later getInitData opens a fresh session.
        final byte[] sessionId = sessions.remove(keyId);
        if (sessionId != null) {
            mediaDrm.closeSession(sessionId);
        }
    }
}
