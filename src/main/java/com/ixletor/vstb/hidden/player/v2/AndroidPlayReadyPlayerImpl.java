package com.ixletor.vstb.hidden.player.v2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMCallbackListener;
import com.obmelia.drmagent.v2.DRMError;
import com.ixletor.vstb.drm.agent.DrmAgentManager;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.net.URI;

/**
 * This is a sub-class of {@link AndroidPlayerImpl} and introduces PlayReady support. It registers
 * itself as a DRM callback listener and prepares the player once the DRM agent has set up the
 * content.
 * 
 */
public class AndroidPlayReadyPlayerImpl extends AndroidPlayerImpl implements DRMCallbackListener {

  /**
   * The MediaAsset data corresponding to the asset that is about to be played.
   */
  private MediaAsset mRightsObject;

  /**
   * Creates an instance of {@link AndroidPlayReadyPlayerImpl}.
   * 
   * @param context the Context instance to interact with the Android operating system.
   * @param rightsObject the MediaAsset to be played.
   * @param playerListener the {@link IPlayerListener} through which events are dispatched.
   */
  public AndroidPlayReadyPlayerImpl(Context context, MediaAsset rightsObject,
      IPlayerListener playerListener) {
    super(context, rightsObject.getContentUri(), rightsObject.getSourceType(), playerListener);
    mRightsObject = rightsObject;
  }

  /**
   * Forwards the DRM error to the player listener on the UI thread.
   */
  @Override
  public void errorReceived(DRMError error, URI contentID) {
    mUiHandler.post(new Runnable() {
      @Override
      public void run() {
        int guard = AbstractPlayer.dispatchGuard;
        QPError qError = QPErrorFactory.getQPErrorFromCode(1533, errorMessage + error.name());
        if (error.equals(DRMError.UNTRUSTED_TIME)) {
          qError = QPErrorFactory.getQPErrorFromCode(1503);
          if (guard == 0) {
            mListener.onPlayerError(qError);
            return;
          }
        }
        if (error.equals(DRMError.NO_RIGHTS)) {
          qError = QPErrorFactory.getQPErrorFromCode(1529);
          if (guard == 0) {
            mListener.onPlayerError(qError);
            return;
          }
        }
        if (error.equals(DRMError.POLICY_CHECK_FAILURE)) {
          qError = QPErrorFactory.getQPErrorFromCode(1544);
        }
        mListener.onPlayerError(qError);
      }

      private final String errorMessage;

      // Decodes the obfuscated constant.
      {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
          do {
            int position = index;
            char[] buffer = chars;
            while (true) {
              char c = buffer[index];
              int key;
              switch (position % 5) {
                case 0:
                  key = 34;
                  break;
                case 1:
                  key = 80;
                  break;
                case 2:
                  key = 63;
                  break;
                case 3:
                  key = 89;
                  break;
                default:
                  key = 97;
                  break;
              }
              buffer[index] = (char) (key ^ c);
              index = position + 1;
              if (length != 0) {
                break;
              }
              buffer = chars;
              position = index;
              index = length;
            }
          } while (length > index);
        }
        errorMessage = new String(chars).intern();
      }

      });

  }

  @Override
  public String mediaDescriptorReceived(String mediaDescriptor, URI contentID) {
    // Nothing to do here.
    return null;
  }

  @Override
  public void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest request) {
    // Nothing to do here.
  }

  @Override
  protected void preparePlayer() {
    // Get the setup ready for DRM
    if (mRightsObject != null && mRightsObject.isDrmProtected()) {
      DrmAgentManager agent = DrmAgentManager.getInstance();

      // Register for the callback with the agent
      agent.configureDeviceProperty(true);
      agent.addCallbackListener(this);
      agent.requestDrmContentWithContext(mContext, mRightsObject, new AuthentecAgentHandler());
    }
  }

  /**
   * Handles the messages from the DRM agent: prepares the player once the content is set up and
   * reports an error otherwise.
   */
  private class AuthentecAgentHandler extends Handler {

    private final String errorMessage;

    // Decodes the obfuscated constant.
    {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      if (length <= 1 || length > index) {
        do {
          int position = index;
          char[] buffer = chars;
          while (true) {
            char c = buffer[index];
            int key;
            switch (position % 5) {
              case 0:
                key = 47;
                break;
              case 1:
                key = 83;
                break;
              case 2:
                key = 46;
                break;
              case 3:
                key = 105;
                break;
              default:
                key = 126;
                break;
            }
            buffer[index] = (char) (key ^ c);
            index = position + 1;
            if (length != 0) {
              break;
            }
            buffer = chars;
            position = index;
            index = length;
          }
        } while (length > index);
      }
      errorMessage = new String(chars).intern();
    }
    
    public AuthentecAgentHandler() {}

    @Override
    public void handleMessage(Message msg) {
      int guard = AbstractPlayer.dispatchGuard;

      switch (msg.what) {
        case 0:
          mAndroidPlayer = (MediaPlayer) msg.obj;

          if (mAndroidPlayer != null) {
            AndroidPlayReadyPlayerImpl.super.preparePlayer();
            if (guard == 0) {
              return;
            }
          }
          mListener.onPlayerError(QPErrorFactory.getQPErrorFromCode(1533, errorMessage));
          if (guard != 0) {
            break;
          }
          return;
        case 1:
          break;
        default:
          return;
      }
      mListener.onPlayerError(QPErrorFactory.getQPErrorFromCode(1533, errorMessage));
    }
  }
}
