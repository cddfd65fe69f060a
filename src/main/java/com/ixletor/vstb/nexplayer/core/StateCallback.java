package com.ixletor.vstb.nexplayer.core;

/**
 * Interface to receive state change notifications from a player
 */
public interface StateCallback {
	
	/**
	 * @param newState the new state of the player
	 */
	void onStateChange(PlayerState newState);
	
}
