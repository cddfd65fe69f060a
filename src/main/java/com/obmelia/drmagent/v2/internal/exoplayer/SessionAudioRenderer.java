/*
 * Audio track renderer that hands each audio session id it receives to the ExoplayerDelegate
 * through setVideoTrackIndex, then lets the base renderer handle the same id.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.os.Handler;

import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

/**
 * Audio renderer that passes the audio session id on to the delegate.
 */
public final class SessionAudioRenderer extends MediaCodecAudioTrackRenderer
{

    private ExoplayerDelegate listener;

    public SessionAudioRenderer(SampleSource source, DrmSessionManager drmSessionManager, Handler h, ExoplayerDelegate eventListener, AudioCapabilities audioCapabilities) {
      // The delegate serves both as the base class's event listener and as the receiver of the
      // session id.
      super(source, drmSessionManager, true, h, eventListener, audioCapabilities);
      this.listener = eventListener;
    }

    @Override
    protected final void onAudioSessionId(int audioSessionId) {
      this.listener.setVideoTrackIndex(audioSessionId);
      super.onAudioSessionId(audioSessionId);
    }
}
