/*
 * Turns events into JSON and stores them through an SQLite DAO, while an
 * EventNetworkDispatcherImpl started by init() sends the stored ones. init() must run before
 * logging: until then toLoggableJson() returns null and every event is dropped. The report server
 * URL and auth token are static, so all instances share them, a new init() keeps them, and they
 * are read through the static getters.
 */
package com.ixletor.vstb.eventlogger.hidden;

import android.content.Context;

import com.google.gson.Gson;
import com.ixletor.vstb.eventlogger.hidden.consumer.EventNetworkDispatcherImpl;
import com.ixletor.vstb.eventlogger.hidden.persistence.EventSqliteStorageDAO;
import com.ixletor.vstb.eventlogger.hidden.persistence.IEventLoggerDAO;
import com.ixletor.vstb.exposed.eventlogging.BaseEvent;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;

import java.util.UUID;

/**
 * The event logger: events the client lets through are stored as JSON in SQLite, and the
 * dispatcher sends them in batches to the report server once its URL and auth token are known.
 */
public class EventLoggerPluginImpl implements EventLoggerManager.IEventLoggerPlugin {

    /**
     * Volatile so a value set on one thread is seen by readers on another without locking.
     */
    private static volatile String sEventReportServerUrl;
    private static volatile String sEventReportRequestAuthToken;

    private final Gson mGson = new Gson();
    private IEventLoggerDAO mEventDAO;
    private EventNetworkDispatcherImpl mDispatcher;
    private EventLoggerManager.IEventLoggerPluginResponder mResponder;

    public static String getEventReportServerUrl() {
        return sEventReportServerUrl;
    }

    public static String getEventReportRequestAuthToken() {
        return sEventReportRequestAuthToken;
    }

    public static boolean isReportingCredentialsAvailable() {
        // Both must have been received; either one alone gives false.
        return sEventReportServerUrl != null && sEventReportRequestAuthToken != null;
    }

    @Override
    public synchronized void init(Context context, EventLoggerManager.IEventLoggerPluginResponder responder) {
        mResponder = responder;
        // A repeated init() stops the old dispatching process before one is started over the new
        // DAO.
        if (mDispatcher != null) {
            mDispatcher.stopDispatchingProcess();
        }
        mEventDAO = new EventSqliteStorageDAO(context);
        mDispatcher = new EventNetworkDispatcherImpl(mEventDAO, responder);
        mDispatcher.startDispatchingProcess();
    }

    @Override
    public void onServerUrlReceived(String serverUrl) {
        sEventReportServerUrl = serverUrl;
    }

    @Override
    public void onAuthTokenReceived(String authToken) {
        sEventReportRequestAuthToken = authToken;
    }

    @Override
    public synchronized void stopEventReporting() {
        // The dispatcher and DAO stay in place, so events are still stored after reporting stops,
        // and a later init() replaces the dispatcher.
        if (mDispatcher != null) {
            mDispatcher.stopDispatchingProcess();
        }
    }

    @Override
    public boolean logEvent(BaseEvent event) {
        String json = toLoggableJson(event);
        // False when the event is rejected before storage or the DAO fails to insert it.
        return json != null && mEventDAO.logEvent(json);
    }

    @Override
    public void logEventAsync(BaseEvent event) {
        String json = toLoggableJson(event);
        if (json != null) {
            mEventDAO.logEventAsync(json);
        }
    }

    /**
     * @return the event as JSON, or null when the logger is not started, the client turns the
     *         event down or its required data is missing
     */
    private String toLoggableJson(BaseEvent event) {
        if (mEventDAO == null) {
            return null;
        }
        // The client's responder can veto the event; it gets a new random UUID on each call, and
        // that id is not stored with the event.
        if (mResponder != null && !mResponder.onWillLogEvent(event, UUID.randomUUID().toString())) {
            return null;
        }
        if (!event.validateRequiredData()) {
            return null;
        }
        return mGson.toJson(event);
    }
}
