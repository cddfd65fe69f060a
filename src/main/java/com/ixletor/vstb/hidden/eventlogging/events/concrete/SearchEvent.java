package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.eventlogging.VstbEventListEnum;
import com.ixletor.vstb.hidden.eventlogging.events.base.UserActionBaseEvent;

/**
 * This event is generated when the user searches the catalog.
 *
 */
public final class SearchEvent extends UserActionBaseEvent {

	private String searchTerm;

	public SearchEvent() {
		super(VstbEventListEnum.SEARCH.getEventId(), VstbEventListEnum.SEARCH.getEventName());
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}
}
