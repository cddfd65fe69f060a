/*
 * Runs a bandwidth check request on the BaseRequest machinery and reports the outcome to a
 * BandwidthCheckListener. run either hands the task to the scheduler inherited from BaseRequest
 * or, when there is none, executes a BandwidthFailedRunnable that reports the library as not
 * running. fail and reportSuccess each post a small runnable to callbacks, so the listener is
 * reached through that poster rather than called directly, and both also log through the
 * EventReporter singleton.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.player.v2.BandwidthChecker;
import com.ixletor.vstb.service.event.reporting.EventReporter;

public class BandwidthCheckTask extends BaseRequest {

    /**
     * Read directly by the three bandwidth runnables through package access when they deliver a
     * result.
     */
    final BandwidthChecker.BandwidthCheckListener listener;
    final long minimumBytesPerSecond;
    // counter updated together with BaseRequest.loggingEnabled
    public static int flipCount;
    /**
     * Decoded once at class load; the entries serve as the error label, the two pieces around the
     * threshold in describe, and the success event name.
     */
    private static final String[] encodedStrings = { decode(""), decode(""), decode(""), decode("") };

    public BandwidthCheckTask(long minimumBytesPerSecond, final BandwidthChecker.BandwidthCheckListener listener, Object context) {
        super(context);

        this.minimumBytesPerSecond = minimumBytesPerSecond;
        this.listener = listener;
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // A cancelled task returns before scheduling, so its listener is never called.
        if (cancelled) {
            return;
        }

        if (scheduler != null) {
            cancellable = scheduler.schedule(BandwidthCheckTask.this);
            // While flipCount is zero the scheduled path ends here, so the not-running failure
            // below is only sent when no scheduler exists.
            if(flipCount==0) {return; }
        }

        execute(new BandwidthFailedRunnable(this));

    }

    @Override
    public void fail(final QPError error, boolean shouldReportAnalytic) {
        // The error runnable is posted before anything is logged, so the listener is notified even
        // when shouldReportAnalytic is false.
        int temp = flipCount; callbacks.post(new BandwidthErrorRunnable(this, error));

        if (shouldReportAnalytic) {
            EventReporter.getInstance().logError(encodedStrings[0], error);
        }

        if(BaseRequest.loggingEnabled) {temp++; flipCount = temp;}
    }

    public long getMinimumBytesPerSecond() {
        return minimumBytesPerSecond;
    }

    @Override
    public String describe() {
        // The threshold is placed between two fixed pieces; for 500000 the text is
        // encodedStrings[1], then 500000, then encodedStrings[2].
        return encodedStrings[1] + minimumBytesPerSecond + encodedStrings[2];
    }

    public void reportSuccess(final long actualBytesPerSecond, final long minimumBytesPerSecondForStreaming) {
        // Both rates go unchanged to onBandwidthCheckSucceeded, together with the task's context.
        int temp = flipCount; callbacks.post(new BandwidthSucceededRunnable(this, actualBytesPerSecond, minimumBytesPerSecondForStreaming));
        EventReporter.getInstance().logEvent(encodedStrings[3]);

        if(temp!=0) {loggingEnabled=!loggingEnabled;}
    }
}
