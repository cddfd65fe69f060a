package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;

/**
 * <p>
 * Callbacks of a video player playback.
 * </p>
 *
 */
public interface PlaybackListener {
	/**
	 * <p>
	 * Notification that the video player has received its entitlement.
	 * </p>
	 *
	 * @param paSettings
	 *            the entitlements response from open video.
	 */
	void onEntitlementReceived(EntitlementResponse paSettings);

	/**
	 * <p>
	 * Notification of an error during playback.
	 * </p>
	 *
	 * @param playerInfo
	 *            a model to get details of the error.
	 */
	void onPlaybackError(PlaybackInfo playerInfo);

	/**
	 * <p>
	 * Notification that playback has ended.
	 * </p>
	 */
	void onPlaybackEnded();
}
