package com.ixletor.vstb.impl.location;

import com.ixletor.vstb.exposed.model.Cancellable;

/**
 * A unit of work run by a {@link RequestWorker}.
 */
public interface Task extends Cancellable, Runnable {

    /**
     * @return a short description of the task, for the log
     */
    String describe();
}
