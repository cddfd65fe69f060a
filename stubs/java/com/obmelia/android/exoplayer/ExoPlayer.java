/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the player: it prepares its renderers, reports its states to its listeners and
 * hands messages to its components.
 */
package com.obmelia.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A renderer or source that takes messages from the player. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        private Factory() {
        }

        /**
         * @param rendererCount the number of renderers the player takes
         * @param bufferSegmentSize the size of one buffer segment
         * @param bufferSegmentCount the number of buffer segments
         */
        public static ExoPlayer newInstance(int rendererCount, int bufferSegmentSize, int bufferSegmentCount) {
            // Only the renderer count is used here and both buffer arguments are ignored, whereas
            // ExoPlayer hands its extra arguments on to the player it builds.
            return new Player(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    /**
     * The stand-in player. Preparing asks each renderer to prepare itself from its source; when
     * all are ready the player is ready, and with playWhenReady its position runs on the clock.
     */
    final class Player implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
        private final Handler handler;
        private final int[] selectedTracks;
        private TrackRenderer[] renderers = new TrackRenderer[0];
        private boolean playWhenReady;
        private int state = STATE_IDLE;
        private long positionMs;
        private long startedAt = -1;

        Player(int rendererCount) {
            this.selectedTracks = new int[rendererCount];
            final Looper looper = Looper.myLooper();
            this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        /**
         * In this stub the renderers are prepared on the calling thread, and the state is settled
         * before this returns. ExoPlayer instead queues preparation to its own playback thread and
         * returns at once.
         */
        @Override
        public void prepare(TrackRenderer... renderers) {
            this.renderers = renderers;
            setState(STATE_PREPARING);
            try {
                boolean ready = true;
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        ready &= renderer.prepare(positionMs * 1000L);
                    }
                }
                setState(ready ? STATE_READY : STATE_BUFFERING);
            } catch (final ExoPlaybackException e) {
                setState(STATE_IDLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayerError(e);
                        }
                    }
                });
            }
        }

        @Override
        public void setPlayWhenReady(final boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                positionMs = getCurrentPosition();
                startedAt = playWhenReady ? System.currentTimeMillis() : -1;
                this.playWhenReady = playWhenReady;
                notifyState();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayWhenReadyCommitted();
                        }
                    }
                });
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long positionMs) {
            this.positionMs = positionMs;
            startedAt = playWhenReady ? System.currentTimeMillis() : -1;
        }

        @Override
        public void stop() {
            positionMs = getCurrentPosition();
            startedAt = -1;
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            stop();
            for (TrackRenderer renderer : renderers) {
                if (renderer != null) {
                    renderer.release();
                }
            }
            renderers = new TrackRenderer[0];
            listeners.clear();
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public long getCurrentPosition() {
            long position = positionMs;
            if (state == STATE_READY && startedAt != -1) {
                position += System.currentTimeMillis() - startedAt;
            }
            final long duration = getDuration();
            // The position stops at the duration but the state stays STATE_READY, because nothing
            // here ever sets STATE_ENDED. ExoPlayer moves to STATE_ENDED once its renderers
            // finish.
            return duration >= 0 ? Math.min(position, duration) : position;
        }

        @Override
        public long getDuration() {
            long durationUs = -1;
            for (TrackRenderer renderer : renderers) {
                if (renderer != null) {
                    durationUs = Math.max(durationUs, renderer.getDurationUs());
                }
            }
            return durationUs < 0 ? -1 : durationUs / 1000L;
        }

        @Override
        public int getBufferedPercentage() {
            // This stub gives a fixed 0 or 100. ExoPlayer works the percentage out from the
            // buffered position against the duration.
            return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
        }

        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            // Here the message is delivered at once on the caller's thread, just as
            // blockingSendMessage does. ExoPlayer queues it to the playback thread and returns
            // without waiting.
            blockingSendMessage(target, messageType, message);
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            if (target == null) {
                return;
            }
            try {
                target.handleMessage(messageType, message);
            } catch (ExoPlaybackException e) {
                // Listeners hear the error at once on the calling thread. ExoPlayer reports
                // playback errors through its event handler instead.
                for (Listener listener : listeners) {
                    listener.onPlayerError(e);
                }
            }
        }

        @Override
        public void setSelectedTrack(int rendererIndex, int trackIndex) {
            // The track index is only recorded and no renderer is told, whereas ExoPlayer switches
            // the renderer to the chosen track.
            selectedTracks[rendererIndex] = trackIndex;
        }

        private void setState(int state) {
            if (this.state != state) {
                this.state = state;
                notifyState();
            }
        }

        private void notifyState() {
            final boolean playWhenReady = this.playWhenReady;
            final int state = this.state;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            });
        }
    }
}
