package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.AdvertisingBaseEvent;

/**
 * This event is generated periodically while VSTB app is playing an Ad.
 * This class extends {@link #AdvertisingBaseEvent} which in turn extends {@link #DrmBaseEvent}.
 *
 */
public final class AdPlaybackProgressEvent extends AdvertisingBaseEvent {
	/**
	 * Progress ticker duration for Ad playback.
	 */
	public  static final int PROGRESS_TICKER_DURATION = 15;
	private int playbackDuration = 0;
	
	public AdPlaybackProgressEvent() {
		super(VstbEventListEnum.AD_PLAYBACK_PROGRESS.getEventId(), VstbEventListEnum.AD_PLAYBACK_PROGRESS.getEventName());
	}

	public int getAdProgressDuration() {
		return playbackDuration;
	}

	public void setAdProgressDuration(int playbackDuration) {
		this.playbackDuration = playbackDuration;
	}

	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& super.getAdvertising() != null
				&& playbackDuration != 0;
	}
}
