/*
 * Static front for event reporting. It starts the logger with the ad filter and forwards errors
 * and page views to EventLogHelper. It builds the sign-in and sign-out events itself and sets the
 * account info attached to events.
 */
package com.ixletor.rogers.raptv.application.reporting;

import android.content.Context;

import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.eventlogging.events.base.UserAuthActionBaseEvent;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.UserLoginEvent;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.UserLogoutEvent;

public final class EventReporter {

    private static final EventLogHelper eventHelper = new EventLogHelper();

    public static void initEventLogging(Context context, boolean logToFile) {
        EventLoggerManager.enableTestModeReporting(logToFile);
        // The ad filter is registered here so ad events are refused by the logger from the start.
        EventLoggerManager.init(context, 5001L, new AdEventFilter());
    }

    public static void reportError(String errorCode, String errorMessage, String backEndMessage, BaseContent content, PageViewEvent pageViewEvent) {
        EventLogHelper.logError(errorCode, errorMessage, backEndMessage, content, pageViewEvent);
    }

    public static void reportSignIn(SignInType signInType, final boolean success) {
        UserLoginEvent event = new UserLoginEvent();
        // Only AUTOMATIC counts as an auto trigger; MANUAL and a null type are both reported as
        // manual.
        event.setLoginLogoutTrigger((signInType == SignInType.AUTOMATIC) ? UserAuthActionBaseEvent.UserActionType.auto : UserAuthActionBaseEvent.UserActionType.manual);
        event.setLoginResult(success ? UserLoginEvent.UserActionStatus.success : UserLoginEvent.UserActionStatus.fail);
        EventLoggerManager.getInstance().logEventAsync(event);
    }

    public static void reportSignOut(SignInType signInType) {
        UserLogoutEvent event = new UserLogoutEvent();
        event.setLoginLogoutTrigger((signInType == SignInType.AUTOMATIC) ? UserAuthActionBaseEvent.UserActionType.auto : UserAuthActionBaseEvent.UserActionType.manual);
        EventLoggerManager.getInstance().logEventAsync(event);
    }

    public static void reportPageView(PageViewEvent pageViewEvent) {
        // Page views without content carry a null content param.
        EventLogHelper.logPageView(pageViewEvent, null);
    }

    public static void reportPageViewWithContent(PageViewEvent pageViewEvent, BaseContent content) {
        EventLogHelper.logPageView(pageViewEvent, content);
    }

    public static void flush() {
        // No code.
    }

    /**
     * SignInManager.signOut passes three nulls here to reset the account info.
     */
    public static void setUserAccountInfo(String userId, String username, String accountType) {
        eventHelper.setAccountInfo(userId, username, accountType);
    }
}
