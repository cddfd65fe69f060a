/*
 * Builds the error and page view events for EventReporter and queues them on EventLoggerManager's
 * async logger. logError replaces missing text with "unknown", shortens long text and attaches the
 * back end message as custom data. Both logging methods describe content through
 * buildContentParam, which maps live and on-demand types to the logger's content fields and
 * returns null for any other type. setAccountInfo is the only instance method, used through
 * EventReporter's single shared helper.
 */
package com.ixletor.rogers.raptv.application.reporting;

import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.util.StringHelper;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.ErrorEvent;
import com.ixletor.vstb.hidden.eventlogging.events.model.ContentParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.EventErrorParam;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

final class EventLogHelper {

    private final JSONObject customData = new JSONObject();

    public static void logError(String errorCode, String errorMessage, String backEndMessage, BaseContent content, PageViewEvent pageViewEvent) {

        // Validation
        if (StringUtils.isEmpty(errorCode)) {
            errorCode = "unknown";
        } else {
            // Each text has its own limit: 2000 characters for the code and the back end message,
            // and 500 for the message.
            errorCode = StringHelper.truncateMiddle(errorCode, 2000);
        }
        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = "unknown";
        } else {
            errorMessage = StringHelper.truncateMiddle(errorMessage, 500);
        }
        if (StringUtils.isEmpty(backEndMessage)) {
            backEndMessage = "unknown";
        } else {
            backEndMessage = StringHelper.truncateMiddle(backEndMessage, 2000);
        }

        // Log error event
        ErrorEvent errorEvent = new ErrorEvent();
        // pageViewEvent must not be null, because its enum name becomes the page.
        errorEvent.setPage(pageViewEvent.name());
        errorEvent.setContent(buildContentParam(content));
        errorEvent.setEventError(new EventErrorParam(errorCode, errorMessage));
        try {
            // A new JSONObject is built per call, so events never share custom data.
            JSONObject customData = new JSONObject();
            customData.put("backEndErrorMessage", backEndMessage);
            errorEvent.setCustomData(customData);

        } catch (Exception e) {
            // If adding the custom data fails, the error event is still queued, just without it.
            AppLogger.e();
        }

        EventLoggerManager.getInstance().logEventAsync(errorEvent);
    }

    /**
     * Logs the given pageViewEvent, with the content if there is one.
     *
     * @param pageViewEvent - the page
     * @param content       - the content
     */
    public static void logPageView(PageViewEvent pageViewEvent, BaseContent content) {
        AppPageViewEvent newEvent = new AppPageViewEvent();
        newEvent.setPage(pageViewEvent.name());
        newEvent.setContent(buildContentParam(content));
        EventLoggerManager.getInstance().logEventAsync(newEvent);
    }

    private static ContentParam buildContentParam(BaseContent content) {
        ContentParam contentParam = null;
        if (content != null) {
            switch (content.getContentType()) {

            case CONTAINER_LIVE_SHOW:
            case ASSET_LIVE:
                contentParam = new ContentParam();
                contentParam.setContentID(content.getSoaId());
                // live content
                contentParam.setContentType(4);
                contentParam.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
                contentParam.setDeliveryProtocol(ContentParam.ContentDeliveryProtocol.hls);
                try {
                    // For live content the category id is the soaId parsed as a number; a
                    // non-numeric id leaves it unset and is only logged.
                    long channelId = Long.parseLong(content.getSoaId());
                    contentParam.setCategoryID(channelId);
                } catch (NumberFormatException e) {
                    AppLogger.e();
                }

                contentParam.setCategoryName(content.getShowName());
                contentParam.setCategoryContextPath(content.getContextPath());
                break;

            case ASSET_CLIP:
            case ASSET_EPISODE:
            case ASSET_MOVIE:
                contentParam = new ContentParam();
                contentParam.setContentID(content.getSoaId());
                // on-demand content
                contentParam.setContentType(3);
                contentParam.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
                contentParam.setDeliveryProtocol(ContentParam.ContentDeliveryProtocol.hls);
                String titleId = content.getTitleId();
                try {
                    // For on-demand content the category id is the last dot-separated part of the
                    // title id, so "12.345.678" gives 678. A null title id or a non-numeric part
                    // is caught and leaves the id unset.
                    String[] titleIds = StringUtils.split(titleId, '.');
                    if (titleIds.length > 0) {
                        long catId = Long.parseLong(titleIds[titleIds.length - 1]);
                        contentParam.setCategoryID(catId);
                    }
                } catch (Exception e) {
                    AppLogger.e();
                }
                contentParam.setCategoryName(content.getTitleName());
                contentParam.setCategoryContextPath(content.getTitleId());
                break;

            // Any other content type returns null, so the event carries no content.
            default:
                break;
            }
        }

        return contentParam;
    }


    /**
     * Synchronized on the helper, and EventReporter keeps a single instance, so account updates
     * run one at a time.
     */
    public synchronized void setAccountInfo(String userId, String userCL, String accountType) {
        EventLoggerManager.setUserAccountInfo(userId, userCL, accountType);
    }
}
