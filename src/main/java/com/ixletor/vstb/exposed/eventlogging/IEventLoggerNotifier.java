package com.ixletor.vstb.exposed.eventlogging;

/**
 * This interface enables you to listen and control if a particular event gets reported to the event server.
 */
public interface IEventLoggerNotifier {
    /**
     * When an event is about to be logged, this method is called. This gives the subscriber a chance to decide if the event
     * should indeed be logged or ignored completely.
     *
     * @param event The event that is to be logged to the server
     * @param requestID  Request ID
     * @return {@code true} to log the event, {@code false} to discard it
     */
    public boolean onWillLogEvent(final BaseEvent event, final String requestID);

    /**
     * Called before sending events to the server.
     *
     * @param eventsAsJsonArray Events as a string
     * @param eventsAsObject Events as an object
     */
    public void onWillSendEvents(final String eventsAsJsonArray, final Object eventsAsObject);

    /**
     * Called after sending events to the server.
     *
     * @param eventsAsJsonArray Events as a string
     * @param eventsAsObject Events as an object
     */
    public void onDidSendEvents(final String eventsAsJsonArray, final Object eventsAsObject);
}
