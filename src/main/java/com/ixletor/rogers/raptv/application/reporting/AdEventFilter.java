/*
 * Filter handed to the event logger at init. onWillLogEvent returns false for the five ad break
 * and ad playback event ids and true for every other event. The two send hooks do nothing.
 */
package com.ixletor.rogers.raptv.application.reporting;

import com.ixletor.vstb.exposed.eventlogging.BaseEvent;
import com.ixletor.vstb.exposed.eventlogging.IEventLoggerNotifier;
import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;

/**
 * Keeps ad events out of the event log.
 *
 */
final class AdEventFilter implements IEventLoggerNotifier {
	@Override
	public boolean onWillLogEvent(BaseEvent baseEvent, String s) {
		// Compares event ids rather than classes, so any event carrying one of these ids is
		// refused.
		return baseEvent.getEventId() != VstbEventListEnum.AD_BREAK_START.getEventId()
				&& baseEvent.getEventId() != VstbEventListEnum.AD_BREAK_COMPLETE.getEventId()
				&& baseEvent.getEventId() != VstbEventListEnum.AD_PLAYBACK_START.getEventId()
				&& baseEvent.getEventId() != VstbEventListEnum.AD_PLAYBACK_PROGRESS.getEventId()
				&& baseEvent.getEventId() != VstbEventListEnum.AD_PLAYBACK_COMPLETE.getEventId();
	}

	@Override
	public void onWillSendEvents(String s, Object o) {	}
	
	@Override
	public void onDidSendEvents(String s, Object o) { }
};
