/*
 * Stand-in for the LifeVibes (NXP) media player of the device, which is not available here: an
 * android.media.MediaPlayer with the members the DRM agent calls. The SSL, custom mode and audio
 * track settings are kept; the listeners are handed to the platform player.
 */
package com.lifevibes.lvmediaplayer;

import android.content.Context;

import java.util.Map;

public class LVMediaPlayer extends android.media.MediaPlayer {

    public interface OnInfoListener {
        boolean onInfo(android.media.MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(android.media.MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(android.media.MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(android.media.MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(android.media.MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height);
    }

    public interface OnPreparedListener {
        void onPrepared(android.media.MediaPlayer mp);
    }

    private final Context context;
    private String sslCaCertPath;
    private String sslClientCertPath;
    private String sslClientKeyPath;
    private Map<String, String> customMode;
    private String audioTrack;

    public LVMediaPlayer(Context context) {
        this.context = context;
    }

    public void setSSLCACert(String path, int format) {
        this.sslCaCertPath = path;
    }

    public void setSSLClientCert(String certPath, int certFormat, String keyPath, int keyFormat) {
        this.sslClientCertPath = certPath;
        this.sslClientKeyPath = keyPath;
    }

    public void setCustomMode(Map<String, String> mode) {
        this.customMode = mode;
    }

    public void setAudioTrack(String language) {
        this.audioTrack = language;
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        super.setOnInfoListener(listener == null ? null : listener::onInfo);
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(listener == null ? null : listener::onBufferingUpdate);
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener == null ? null : listener::onSeekComplete);
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(listener == null ? null : listener::onError);
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : listener::onCompletion);
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        super.setOnVideoSizeChangedListener(listener == null ? null : listener::onVideoSizeChanged);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : listener::onPrepared);
    }
}
