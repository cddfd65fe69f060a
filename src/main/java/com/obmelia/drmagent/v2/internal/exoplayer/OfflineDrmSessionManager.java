package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCrypto;
import android.media.MediaCryptoException;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

import java.util.UUID;

/**
 * A {@link DrmSessionManager} that always reports its keys as available and creates its
 * {@link MediaCrypto} with empty init data.
 */
public final class OfflineDrmSessionManager implements DrmSessionManager {

  @Override
  public int getState() {
    // State 4 is returned unconditionally, the same value ContentDrmSessionManager uses once
    // rights are valid.
    return 4;
  }

  @Override
  public MediaCrypto getMediaCrypto() {
    // Returns null if MediaCrypto cannot be created, since the exception is swallowed.
    MediaCrypto result = null;
    try {
      result = new MediaCrypto(UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"), new byte[0]);
    } catch (MediaCryptoException e) {
    }
    return result;
  }

  @Override
  public boolean requiresSecureDecoderComponent(String mimeType) {
    return false;
  }

  @Override
  public Exception getError() {
    return null;
  }

  @Override
  public void open(DrmInitData drmInitData) {
    // NOP
  }

  @Override
  public void close() {
    // NOP
  }

}
