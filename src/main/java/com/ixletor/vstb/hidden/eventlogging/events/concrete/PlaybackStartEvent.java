package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.PlaybackBaseEvent;

/**
 * This event is generated when the VSTB app starts playing video.
 *
 */
public class PlaybackStartEvent extends PlaybackBaseEvent {
	
	public PlaybackStartEvent() {
		super(VstbEventListEnum.PLAYBACK_START.getEventId(), VstbEventListEnum.PLAYBACK_START.getEventName());
	}
}
