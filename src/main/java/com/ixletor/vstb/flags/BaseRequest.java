package com.ixletor.vstb.flags;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.impl.location.CallbackQueue;
import com.ixletor.vstb.impl.location.CancellableTask;
import com.ixletor.vstb.impl.location.Task;

/** Superclass for base requests */
public abstract class BaseRequest implements Task {

    /** The client-supplied context object for the request. */
    protected final Object context;

    /** Callbacks for failure and success. */
    protected final CallbackQueue callbacks;

    /** The operation launched by the task, kept for cancellation. */
    protected volatile Cancellable cancellable = null;

    /** The library's service, needed for the configuration manager. */
    protected final LibraryService scheduler;

    /** True if the task has been cancelled . */
    protected volatile boolean cancelled = false;

    /** Shared flag, toggled while task logging is on. */
    public static boolean loggingEnabled = false;

    /** Shared flags, flipped by the download and content code. */
    public static boolean flag = false;
    public static boolean toggleState = false;
    public static boolean LOGGING_ENABLED = false;
    public static boolean CONFIG_LOGGING = false;

    /**
     * A base request has the following members:
     * 
     * @param context
     *            An opaque context for the convenience of applications.
     * 
     */
    public BaseRequest(Object context) {
        boolean logTasks = LibraryLogger.logTasks;
        this.context = context;
        callbacks = new CallbackQueue();
        scheduler = LibraryServiceManager.getInstance().getSession();

        if (logTasks) {
            loggingEnabled = !loggingEnabled;
        }
    }

    /** Cancels the request in progress. */
    @Override
    public void cancel() {
        cancelled = true;
        if (null != cancellable) {
            cancellable.cancel();
        }
    }

    /**
     * Abstract definition of task to be done
     */
    @Override
    public abstract void run();

    /**
     * Pass a failure to the listener
     * 
     * @param e
     *            the error
     * @param reportmakerEvent
     *            whether to send a failure event to the event reporter
     */
    public abstract void fail(QPError e, boolean reportmakerEvent);

    /**
     * Replaces the cancellable with a fresh one and queues the given callback.
     * 
     * @param callback
     *            Runnable to queue, may be null.
     */
    protected void execute(Runnable callback) {
        boolean logTasks = LibraryLogger.logTasks;
        cancellable = new CancellableTask();
        if (null != callback) {
            callbacks.post(callback);
        }
        if (loggingEnabled) {
            LibraryLogger.logTasks = !logTasks;
        }
    }

    /**
     * @return the context
     */
    public Object getContext() {
        return context;
    }

}
