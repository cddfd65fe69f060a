/*
 * Wraps an engine listener: each callback is first forwarded to it through the superclass, then
 * turned into a player-listener call posted to the adapter's UI handler, so the adapter's listener
 * only ever runs on that handler's thread. Completed async commands are sorted by number into
 * prepared, started, stopped, paused, resumed and seeked, while a non-zero result is always
 * reported as a media-player error instead. The endOfContent flag links onEndOfContent to the
 * later stop so the listener learns whether playback ran to the end.
 */
package com.ixletor.vstb.nexplayer.adapter;

import com.lanlaza.nexplayerengine.NexPlayer;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.nexplayer.core.ForwardingListener;

/**
 * A {@link NexPlayer.IListener} implementation that turns the engine's completions and reports into
 * the {@link com.ixletor.vstb.hidden.player.v2.IPlayerListener} callbacks of the specified
 * {@link NexPlayerAdapter} instance, on its UI handler.
 *
 */
class PlayerControllerListener extends ForwardingListener {

    final NexPlayerAdapter adapter;

    /**
     * Set by onEndOfContent, cleared when a session is prepared, and read when a stop completes.
     */
    boolean endOfContent;

    PlayerControllerListener(NexPlayerAdapter adapter, NexPlayer.IListener listener) {
        super(listener);
        this.adapter = adapter;
    }

    @Override
    public void onAsyncCmdComplete(NexPlayer player, int command, int result, int param1, int param2) {
        // Forwarded first, so the wrapped listener sees every completion, failed ones included.
        super.onAsyncCmdComplete(player, command, result, param1, param2);
        if (result != 0) {
            // The message is the engine's result as text, so result -3 gives "-3"; no state
            // changes and no other callback is posted.
            adapter.mUiHandler.post(new ErrorPostTask(adapter, QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, String.valueOf(result))));
            return;
        }

        switch (command) {
            case 1:
            case 2:
            case 3:
                // Marks the session open and playing at once, on the engine's thread, before the
                // prepared callback runs on the UI handler.
                adapter.mSessionOpen = true;
                adapter.mPlaying = true;
                // A new session starts with no end of content seen.
                endOfContent = false;
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mListener.onPlayerPrepared();
                    }
                });
                break;
            case 5:
            case 6:
            case 7:
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mListener.onPlaybackStarted();
                    }
                });
                break;
            case 8:
                // Copied now because the posted runnable runs later, by which time a new prepare
                // could have cleared the field.
                final boolean completed = endOfContent;
                // Updated at once rather than in the posted runnable, so the adapter reads as
                // stopped right away.
                adapter.mPlaying = false;
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // completed is true only when the end of content was reported before the
                        // stop.
                        adapter.mListener.onPlaybackStopped(completed);
                        // a stopped session is released, as the other players do
                        adapter.stop();
                        adapter.mListener.onPlayerReleased();
                    }
                });
                break;
            case 9:
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mListener.onPlaybackPaused();
                    }
                });
                break;
            case 10:
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mListener.onPlaybackResumed();
                    }
                });
                break;
            case 11:
                adapter.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mListener.onPlaybackSeeked();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onTime(NexPlayer player, final int time) {
        super.onTime(player, time);
        // Read on the callback thread when the time arrives, so the time and duration posted
        // describe the same moment.
        final int duration = adapter.mPlayer.getContentDuration();
        adapter.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.mListener.onPlaybackProgress(time, duration);
            }
        });
    }

    @Override
    public void onEndOfContent(NexPlayer player) {
        // Set before forwarding, so the flag is already true while the wrapped listener handles
        // the end.
        endOfContent = true;
        super.onEndOfContent(player);
    }

    @Override
    public void onBufferingBegin(NexPlayer player) {
        super.onBufferingBegin(player);
        adapter.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.mListener.onBufferingStarted();
            }
        });
    }

    @Override
    public void onBuffering(NexPlayer player, final int progress) {
        super.onBuffering(player, progress);
        adapter.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.mListener.onBufferingProgress(progress);
            }
        });
    }

    @Override
    public void onBufferingEnd(NexPlayer player) {
        super.onBufferingEnd(player);
        adapter.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.mListener.onBufferingStopped();
            }
        });
    }

    @Override
    public void onError(NexPlayer player, NexPlayer.NexErrorCode code) {
        super.onError(player, code);
        // Engine errors use the same error code as failed commands, with the engine's error code
        // as text in the message.
        adapter.mUiHandler.post(new ErrorPostTask(adapter, QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, String.valueOf(code))));
    }

}
