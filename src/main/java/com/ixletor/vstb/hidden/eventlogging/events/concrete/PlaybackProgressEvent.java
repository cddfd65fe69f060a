/*
 * Carries a playback progress event under the PLAYBACK_PROGRESS id and name, adding one progress
 * percentage to the fields and validation inherited from PlaybackBaseEvent. The byte constants
 * give percentage marks and PROGRESS_TICKER_DURATION gives a ticker span; this class itself never
 * reads them.
 */
package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.PlaybackBaseEvent;

/**
 * Event representing the 25,50,75,95 % completion of the assets played.
 */
public class PlaybackProgressEvent extends PlaybackBaseEvent {
	/**
	 * Percentage 25
	 */
	public  static final byte PERCENT_25 = 25;
	/**
	 * Percentage 50
	 */
	public  static final byte PERCENT_50 = 50;
	/**
	 * Percentage 75
	 */
	public  static final byte PERCENT_75 = 75;
	/**
	 * Percentage 95
	 */
	public  static final byte PERCENT_95 = 95;
	/**
	 * Progress ticker duration.
	 */
	public  static final int PROGRESS_TICKER_DURATION = 300;
	
	/**
	 * Stays 0 until set; the setter takes any int with no range check, and PlaybackBaseEvent's
	 * validation does not look at it.
	 */
	private int progressPercent;

	public PlaybackProgressEvent() {
		super(VstbEventListEnum.PLAYBACK_PROGRESS.getEventId(), VstbEventListEnum.PLAYBACK_PROGRESS.getEventName());
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}
}
