package com.ixletor.vstb.hidden.eventlogging.events.base;

/**
 * This event base class is extended by the playback events that need playback duration, playback start date parameters.
 * <p>
 *  This class extends {@link #DrmBaseEvent}.
 * </p>
 *
 */
public class PlaybackBaseEvent extends DrmBaseEvent {
	private Long playbackDuration;
	private String playbackStartUTCDate;
	private String playbackStartLocalDate;

	/**
	 * @param eventId EventId is the identifier that unique every event
	 * @param eventName EventName is the string that represents the Event
	 */
	public PlaybackBaseEvent(int eventId, String eventName) {
		super(eventId, eventName);
	}

	public long getPlaybackDuration() {
		return playbackDuration == null ? 0 : playbackDuration;
	}

	public void setPlaybackDuration(long playbackDuration) {
		this.playbackDuration = playbackDuration;
	}
	
	public void setPlaybackDuration(int playbackDuration) {
		this.playbackDuration = (long)playbackDuration;
	}

	public String getPlaybackStartLocalDate() {
		return playbackStartLocalDate;
	}

	public void setPlaybackStartLocalDate(String playbackStartLocalDate) {
		this.playbackStartLocalDate = playbackStartLocalDate;
	}

	public String getPlaybackStartUTCDate() {
		return playbackStartUTCDate;
	}

	public void setPlaybackStartUTCDate(String playbackStartUTCDate) {
		this.playbackStartUTCDate = playbackStartUTCDate;
	}

	@Override
	public boolean validateRequiredData() {
		return super.validateRequiredData()
				&& super.getContent() != null
				&& super.getContent().getDeliveryMethod() != null
				&& super.getContent().getDeliveryProtocol() != null
				&& super.getDrmData() != null;
	}
}
