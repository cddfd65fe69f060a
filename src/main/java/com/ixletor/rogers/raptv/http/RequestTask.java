/*
 * Runs one HttpRequest2 execution with a deadline as a prioritized unit of work and delivers the
 * outcome to a listener. run starts a RequestCallable in a FutureTask and waits up to the owner's
 * timeout. A success goes to onSuccess, while any failure, including the timeout, becomes a
 * RequestFailure for onError. The listener sits in an AtomicReference shared with RequestCallable,
 * and whichever side clears it first does the reporting, so onError fires at most once.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.concurrent.Prioritized;
import com.ixletor.rogers.raptv.concurrent.PriorityRunnable;
import com.ixletor.rogers.raptv.concurrent.ThreadUtils;
import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.exception.ExceptionUtils;

final class RequestTask extends PriorityRunnable {
    final HttpRequest2 owner;
    final ResponseParser request;
    /**
     * Holds the ResponseListener until an error is claimed for reporting, at which point it is set
     * to null.
     */
    final AtomicReference listenerRef;
    final RequestException parent;

    RequestTask(HttpRequest2 owner, Prioritized priority, ResponseParser request, AtomicReference listenerRef) {
        super(priority);
        this.owner = owner;
        this.request = request;
        this.listenerRef = listenerRef;
        this.parent = null;
    }

    @Override
    public final void run() {
        try {
            FutureTask<Object> future = new FutureTask<Object>(new RequestCallable(this));
            ThreadUtils.execute(future);
            final Object result;
            try {
                // The wait is capped at owner.timeout milliseconds, which is 60 seconds unless
                // setTimeout changed it.
                result = future.get(owner.timeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // The timeout is reported as a connection failure. The callable is not cancelled;
                // if it fails later, it finds the listener cleared and only logs.
                throw new ConnectionException2(e);
            }

            // get leaves the reference intact; a null here means RequestCallable already reported
            // an error and returned null.
            ResponseListener listener = (ResponseListener)listenerRef.get();
            if (listener != null) {
                // If onSuccess throws, the catch below claims the listener and reports that
                // exception through onError.
                listener.onSuccess(result);
            } else {
                assert result == null : "impossible, the FutureTask reported an error so result must be null";
            }
        } catch (Exception error) {
            // Taking the listener out of the reference ensures the error is reported only once.
            final ResponseListener listener = (ResponseListener)listenerRef.getAndSet(null);
            if (listener != null) {
                if (parent != null) {
                    error = (Exception) parent.initCause(error);
                }
                final RequestFailure failure = new RequestFailure();
                failure.setLocalException(error);

                // indexOfType walks the cause chain, so a wrapped HttpStatusException still
                // supplies the status code and reason.
                int httpStatusExceptionIndex = ExceptionUtils.indexOfType(error, HttpStatusException.class);
                if (httpStatusExceptionIndex != -1) {
                    Throwable[] ts = ExceptionUtils.getThrowables(error);
                    HttpStatusException hse = (HttpStatusException) ts[httpStatusExceptionIndex];
                    failure.setReason(hse.getReasonPhrase());
                    failure.setStatusCode(hse.getStatusCode());
                }

                try {
                    listener.onError(failure);
                } catch (Exception e2) {
                    final Throwable rootCause = ExceptionUtils.getRootCause(error);
                    // When onError throws, its exception e2 is attached as the cause of the
                    // original error's root cause, but only if that root exists and has no cause
                    // of its own. Otherwise the failure is just logged.
                    if (rootCause == null || rootCause.getCause() != null) {
                        AppLogger.error();
                    } else {
                        try {
                            /* Set the error that occurred inside the onError() callback as the cause of the existing exception. This ensures
                             * that the stack trace does not lose the context of what really happened.
                             */
                            rootCause.initCause(e2);
                        } catch (IllegalStateException e3) {
                            Object[] logArgs = {e3};
                            AppLogger.error();
                        }
                    }

                    // In every case the original error is rethrown wrapped, so a failing onError
                    // propagates out of run.
                    throw new RequestException("Error in onError", error);
                }
            } else {
                // The listener was already claimed, so the error has been reported elsewhere and
                // is only logged here.
                AppLogger.debug();
            }
        }
    }
}
