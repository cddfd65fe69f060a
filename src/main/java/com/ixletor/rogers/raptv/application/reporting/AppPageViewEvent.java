/*
 * Page view event built by EventLogHelper.logPageView, with a fixed id and name and a page taken
 * from a PageViewEvent name.
 */
package com.ixletor.rogers.raptv.application.reporting;

import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.vstb.exposed.eventlogging.VstbBaseEvent;

@Exposed
public final class AppPageViewEvent extends VstbBaseEvent {
	private static final String EVENT_NAME = "PAGE_VIEW";
	private static final int EVENT_ID = 21;

	// variables
	private String page;

	public AppPageViewEvent() {
		super(EVENT_ID, EVENT_NAME);
	}

	@Override
    public boolean validateRequiredData() {
        // On top of the base class's checks, the event is only valid once a page is set.
        return super.validateRequiredData()
                && page != null;
    }

	/**
	 * @return the page
	 */
	public final String getPage() {
		return page;
	}

	/**
	 * @param page the page to set
	 */
	public final void setPage(String page) {
		this.page = page;
	}
}
