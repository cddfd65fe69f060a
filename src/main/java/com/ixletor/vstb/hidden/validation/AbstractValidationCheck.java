package com.ixletor.vstb.hidden.validation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstraction that provides basic logic to perform a check.
 *
 */
public abstract class AbstractValidationCheck {

    private List<WeakReference<IValidationCheckListener>> mListeners = new ArrayList<WeakReference<IValidationCheckListener>>();

    /**
     * Interface that can be used when checks need to be performed asynchronously.
     *
     */
    public interface IValidationCheckListener {
        void onPassed();
        void onFailed();
    }

    /**
     * Internal implementation of a {@link IValidationCheckListener} to wrap {@link AbstractValidationCheck} objects
     * when executed asynchronously.
     *
     */
    private class InnerValidationCheckListener implements IValidationCheckListener {

        @Override
        public void onPassed() {
            notifyListeners(true);
        }

        @Override
        public void onFailed() {
            notifyListeners(false);
        }
    }

    /**
     * Add a {@link IValidationCheckListener} implementation to be used for asynchronous checks.
     *
     * @param listener - A listener to be added.
     */
    public synchronized void addListener(IValidationCheckListener listener) {
        mListeners.add(new WeakReference<IValidationCheckListener>(listener));
    }

    /**
     * Creates the internal listener that forwards results to the registered listeners.
     */
    public void runAsync() {
        new InnerValidationCheckListener();
    }

    /**
     * Perform the check and return result.
     *
     * @return true if check is a pass, false otherwise.
     */
    public boolean runSync() {
        boolean checkResult = check();
        notifyListeners(checkResult);
        return checkResult;
    }

    /**
     * Internal method used to notify listeners of status of check.
     */
    private synchronized void notifyListeners(boolean checkResult) {
        Iterator<WeakReference<IValidationCheckListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<IValidationCheckListener> listenerRef = iterator.next();
            IValidationCheckListener listener = listenerRef.get();
            if (listener != null) {
                if (checkResult) {
                    listener.onPassed();
                } else {
                    listener.onFailed();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Simple check to implement. Result of this check is passed to indicate if it was a successful or failed
     * pass.
     *
     * @return true if check is a pass, false otherwise.
     */
    public abstract boolean check();
}
