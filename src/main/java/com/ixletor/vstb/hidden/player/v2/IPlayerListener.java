/*
 * Callbacks a player sends its owner about lifecycle, commands, buffering, progress and errors. In
 * AndroidPlayerImpl, onPlaybackStopped comes before onPlayerReleased, and onBufferingProgress
 * falls between onBufferingStarted and onBufferingStopped. The content-info, scaling and caption
 * callbacks are never called there.
 */
package com.ixletor.vstb.hidden.player.v2;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;

/**
 * Interface for notifications from the player
 * 
 *
 */
public interface IPlayerListener {

	public void onPlayerInitialized();
	
	public void onPlayerPrepared();

	public void onPlaybackStarted();
	
	public void onPlaybackStopped(boolean endOfContentReached);

	public void onPlaybackPaused();

	public void onPlaybackResumed();
	
	public void onPlayerReleased();
	
	public void onPlaybackSeeked();

	public void onBufferingStarted();

	public void onBufferingProgress(int percentage);

	public void onBufferingStopped();

	public void onPlaybackProgress(int playbackPositionMsec, int playbackDurationMsec);
	
	public void onContentInfoUpdated(StreamingInfo streamingInfo);

	public void onScalingModeChanged(int playingsize);
	
	public void onClosedCaptionsChanged(boolean enabled, int channel);
	
	public void onPlayerError(QPError error);
}
