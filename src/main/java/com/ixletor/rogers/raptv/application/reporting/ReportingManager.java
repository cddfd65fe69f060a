/*
 * Static entry point that forwards a page view to EventReporter, passing the event first and the
 * content second.
 */
package com.ixletor.rogers.raptv.application.reporting;

import com.ixletor.rogers.raptv.model.BaseContent;

/**
 * Page view tracking under the name the player uses.
 */
public final class ReportingManager {

    private ReportingManager() {
    }

    /**
     * Reports a view of the page, with its content. The event is named by the page; the title and
     * the two details are not part of it.
     */
    public static void trackPageView(final String title, final String detail, final String subDetail,
            final BaseContent content, final PageViewEvent pageViewEvent) {
        // title, detail and subDetail are accepted but never forwarded.
        EventReporter.reportPageViewWithContent(pageViewEvent, content);
    }
}
