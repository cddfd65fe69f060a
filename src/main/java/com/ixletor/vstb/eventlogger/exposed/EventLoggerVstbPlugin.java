/*
 * onLoad creates a new EventLoggerPluginImpl on each call and registers it with
 * EventLoggerManager; that logger stores nothing until its init() has been given a context.
 */
package com.ixletor.vstb.eventlogger.exposed;

import com.ixletor.vstb.eventlogger.hidden.EventLoggerPluginImpl;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.plugins.IVstbPlugin;

/**
 * The event logger plugin: once loaded, the library's event logging stores the events and sends
 * them to the report server.
 */
public class EventLoggerVstbPlugin implements IVstbPlugin {

    @Override
    public void onLoad() {
        EventLoggerManager.setEventLoggerPlugin(new EventLoggerPluginImpl());
    }
}
