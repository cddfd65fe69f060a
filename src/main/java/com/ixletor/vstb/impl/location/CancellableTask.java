/*
 * Can be handed out wherever a Cancellable is required; cancel does nothing and may be called any
 * number of times.
 */
package com.ixletor.vstb.impl.location;

import com.ixletor.vstb.exposed.model.Cancellable;

/**
 * A {@link Cancellable} for an operation that has nothing left to cancel.
 */
public class CancellableTask implements Cancellable {

    @Override
    public void cancel() {
    }
}
