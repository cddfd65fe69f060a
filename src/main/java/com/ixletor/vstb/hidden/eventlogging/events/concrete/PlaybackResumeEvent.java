package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.PlaybackBaseEvent;

/**
 * This event is generated when the VSTB app resumes playback from Pause state.
 *
 */
public class PlaybackResumeEvent extends PlaybackBaseEvent {

	public PlaybackResumeEvent() {
		super(VstbEventListEnum.PLAYBACK_RESUME.getEventId(), VstbEventListEnum.PLAYBACK_RESUME.getEventName());
	}
}
