/*
 * Runs one request as a Callable by calling the owner's executeRequest with the task's parser and
 * returning the parsed result. On failure it claims the listener from the shared reference and
 * builds a RequestFailure, copying the code and reason of any HttpStatusException in the chain. It
 * reports that failure and returns null. If the listener was already taken, the error is only
 * logged.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.exception.ExceptionUtils;

final class RequestCallable implements Callable {
    final RequestTask task;

    RequestCallable(RequestTask task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        Object result = null;

        try {
            result = this.task.owner.executeRequest(this.task.request);
        } catch (Exception error) {
            Exception effectiveError = error;

            // Taking the listener out of the reference ensures the error is reported only once.
            ResponseListener listener = (ResponseListener)this.task.listenerRef.getAndSet(null);
            if (listener != null) {
                if (this.task.parent != null) {
                    effectiveError = (Exception) this.task.parent.initCause(effectiveError);
                }

                HttpRequest2 r = this.task.owner;

                final RequestFailure failure = new RequestFailure();
                failure.setLocalException(effectiveError);

                // indexOfType searches the whole cause chain, so an HttpStatusException wrapped by
                // executeRequest's RequestException is still found and its index used into
                // getThrowables.
                int httpStatusExceptionIndex = ExceptionUtils.indexOfType(effectiveError, HttpStatusException.class);
                if (httpStatusExceptionIndex != -1) {
                    Throwable[] ts = ExceptionUtils.getThrowables(effectiveError);
                    HttpStatusException hse = (HttpStatusException) ts[httpStatusExceptionIndex];
                    failure.setReason(hse.getReasonPhrase());
                    failure.setStatusCode(hse.getStatusCode());
                }

                listener.onError(failure);
            } else {
                AppLogger.error();
            }
            // The waiting RequestTask then receives null and finds the listener cleared, so it
            // skips onSuccess.
            result = null;
        }

        return result;
    }
}
