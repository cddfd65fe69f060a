package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.PlaybackBaseEvent;

/**
 * This event is generated when the VSTB app switches from Playback state to Pause state.
 *
 */
public class PlaybackPauseEvent extends PlaybackBaseEvent {

	public PlaybackPauseEvent() {
		super(VstbEventListEnum.PLAYBACK_PAUSE.getEventId(), VstbEventListEnum.PLAYBACK_PAUSE.getEventName());
	}
}
