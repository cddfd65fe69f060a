/*
 * Declares start and stop of a dispatching process, dispatch with an optional immediate flag, and
 * a readiness check.
 */
package com.ixletor.vstb.eventlogger.hidden.consumer;

public interface IEventDispatcher {

    void startDispatchingProcess();

    void stopDispatchingProcess();

    void dispatch();

    void dispatch(boolean immediately);

    boolean isReadyToDispatch();
}
