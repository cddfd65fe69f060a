package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.PlaybackBaseEvent;

/**
 * PlaybackTime event is sent to depict that the user is in the middle of playback.
 *
 */
public class PlaybackTimeEvent extends PlaybackBaseEvent {
	public static int playbackTimeCounter;

	public PlaybackTimeEvent() {
		super(VstbEventListEnum.PLAYBACK_TIME.getEventId(), VstbEventListEnum.PLAYBACK_TIME.getEventName());
	}
}
