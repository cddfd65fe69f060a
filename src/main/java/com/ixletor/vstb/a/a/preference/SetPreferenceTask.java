/*
 * Applies one named library preference through the scheduler inherited from BaseRequest and
 * reports the result to a SetPreferenceListener. run converts the value to a string and calls
 * scheduler.setPreference; a true result goes through reportSuccess, and a false one goes through
 * fail with GENERAL_UNKNOWN_ERROR. Without a scheduler it executes a SetPreferenceFailedRunnable
 * that reports the library as not running. Success and failure both post runnables to callbacks
 * and log through the EventReporter singleton.
 */
package com.ixletor.vstb.a.a.preference;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.LibraryPreferences;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.event.reporting.EventReporter;

public class SetPreferenceTask extends BaseRequest {
    final LibraryPreferences.SetPreferenceListener listener;
    final String preferenceName;
    /**
     * Converted with toString in run, so a null value throws a NullPointerException there once a
     * scheduler exists.
     */
    final Object value;
    // counter updated together with BaseRequest.loggingEnabled
    public static int flipCount;
    /**
     * The entries serve as the success event name, the error label and the fixed text returned by
     * describe.
     */
    private static final String[] encodedStrings = { decode(""), decode(""), decode("") };

    public SetPreferenceTask(String preferenceName, Object value, final LibraryPreferences.SetPreferenceListener listener, Object context) {
        super(context);
        int temp = flipCount;
        this.preferenceName = preferenceName;
        this.value = value;
        this.listener = listener;
        if(temp!=0) {loggingEnabled=!loggingEnabled;}
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        int temp = flipCount;
        // A cancelled task returns before touching the scheduler, so the listener is never called.
        if (cancelled) {
            return;
        }

        if (scheduler != null) {
            if (scheduler.setPreference(preferenceName, value.toString())) {
                reportSuccess();
                if(temp!=0) {fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR),true);}
            } else {
                // A rejected setPreference is reported as an unknown error and is always logged,
                // because shouldReportAnalytic is passed as true.
                fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
            }

            // While flipCount is zero the scheduler path ends here, so the not-running failure
            // below is only sent when no scheduler exists.
            if(temp==0) {return;}
        }

        execute(new SetPreferenceFailedRunnable(this));
    }

    @Override
    public void fail(final QPError error, boolean shouldReportAnalytic) {
        // The listener callback is queued first, and the error is logged only when
        // shouldReportAnalytic is true.
        int temp = flipCount; callbacks.post(new SetPreferenceErrorRunnable(this, error));

        if (shouldReportAnalytic) {
            EventReporter.getInstance().logError(encodedStrings[1], error);
        }

        if(BaseRequest.loggingEnabled) {temp++; flipCount = temp;}
    }

    @Override
    public String describe() {
        // The returned text is the same for every task and does not include preferenceName or
        // value.
        return encodedStrings[2];
    }

    public void reportSuccess() {
        // The listener callback is posted before the success event is logged.
        callbacks.post(new SetPreferenceSucceededRunnable(this));
        EventReporter.getInstance().logEvent(encodedStrings[0]);
    }
}
