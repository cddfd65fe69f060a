/*
 * Unit tests for CuePointTracker. Added cue points are reported to the listener as the times still
 * pending, and each checkCuePoints call returns the cue points that playback has reached and drops
 * them so they never fire again. A check that reaches nothing returns null rather than an empty
 * list, and a check that reaches several returns them sorted by time, whatever order they were
 * added in.
 */
package com.ixletor.rogers.raptv.vstb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixletor.vstb.exposed.model.CuePoint;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Ad cue points fire once, when playback reaches them, and the markers follow what is left.
 */
public class CuePointTrackerTest {

    /**
     * The last array the listener received; null until the first change.
     */
    private int[] markers;

    @Test
    public void eachCuePointFiresOnceWhenReached() {
        CuePointTracker tracker = new CuePointTracker();
        MarkerListener listener = new MarkerListener() {
            @Override
            public void onMarkersChanged(int[] times) {
                // Keeps the array as passed, so the assertions see exactly what the tracker sent.
                markers = times;
            }
        };
        tracker.setListener(listener);
        CuePoint preRoll = new CuePoint("pre", 0, 0, CuePoint.TYPE_PRE_ROLL, "", false, "ads");
        CuePoint midRoll = new CuePoint("mid", 90000, 0, CuePoint.TYPE_MID_ROLL, "", false, "ads");
        tracker.addCuePoint(preRoll);
        tracker.addCuePoint(midRoll);
        assertArrayEquals(new int[] {0, 90000}, markers);

        List<CuePoint> hit = tracker.checkCuePoints(0, true);
        assertEquals(1, hit.size());
        assertEquals(preRoll, hit.get(0));
        assertArrayEquals(new int[] {90000}, markers);

        // 60000 is before the 90000 mid-roll, so nothing fires and the result is null.
        assertNull(tracker.checkCuePoints(60000, true));
        hit = tracker.checkCuePoints(91000, true);
        assertEquals(midRoll, hit.get(0));
        // 92000 is past 90000, but the mid-roll already fired at 91000, so the result is null
        // again.
        assertNull(tracker.checkCuePoints(92000, true));
        assertArrayEquals(new int[0], markers);
    }

    @Test
    public void cuePointsOfOneCheckFireEarliestFirstWhateverTheirOrder() {
        CuePointTracker tracker = new CuePointTracker();
        CuePoint later = new CuePoint("later", 30000, 0, CuePoint.TYPE_MID_ROLL, "", false, "ads");
        CuePoint earlier = new CuePoint("earlier", 20000, 0, CuePoint.TYPE_MID_ROLL, "", false, "ads");
        tracker.addCuePoint(later);
        tracker.addCuePoint(earlier);
        // One check at 60000 passes both 20000 and 30000; the result is sorted by time even though
        // later was added first.
        assertEquals(Arrays.asList(earlier, later), tracker.checkCuePoints(60000, true));
        assertArrayEquals(new int[0], tracker.getCuePointTimes());
    }
}
