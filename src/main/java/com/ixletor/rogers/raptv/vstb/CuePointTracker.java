/*
 * Keeps a list of cue points and, on each checkCuePoints call, returns those whose start time lies
 * in the window (lastCheckedTime, seconds]. It then moves lastCheckedTime to seconds, so a point
 * is returned once as long as the checked times only rise between calls. An add, a remove, or a
 * check that matched points sends the current start-time array to a listener that is held weakly.
 * All public methods synchronize on the tracker, and the private helpers run only inside them.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.player.v2.ICuePointHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Cue point tracker
 * <p></p>
 * This class also keeps track of the last checked time to make sure each cue point is used once.
 */
public final class CuePointTracker implements ICuePointHelper {

    // ---------------------------------------------------------------- Private members

    private WeakReference<MarkerListener> listener;

    /**
     * Starts at -1 so a cue point at time 0 passes the strict "> lastCheckedTime" test on the
     * first check.
     */
    private int lastCheckedTime = -1;

    private List<CuePoint> cuePoints = new ArrayList<CuePoint>();

    // ---------------------------------------------------------------- Constructors and constructor like

    public CuePointTracker() {

    }

    // ---------------------------------------------------------------- Public methods

    public final synchronized void setListener(MarkerListener listener) {
        // The weak reference does not keep the listener alive; once it is collected,
        // notifyListener silently does nothing.
        this.listener = new WeakReference<MarkerListener>(listener);
    }

    public final synchronized int[] getCuePointTimes() {
        return cuePointTimes();
    }

    @Override
    public final synchronized void addCuePoint(CuePoint cuePoint) {
        // Duplicates are not rejected, so the same point can be listed and reported twice.
        cuePoints.add(cuePoint);

        notifyListener();
    }

    @Override
    public final synchronized void removeCuePoint(CuePoint cuePoint) {
        // List.remove(Object) drops only the first element equal to the argument.
        cuePoints.remove(cuePoint);

        notifyListener();
    }

    @Override
    public final synchronized List<CuePoint> checkCuePoints(int seconds, boolean remove) {
        // Stays null when no point falls in the window, so callers receive null rather than an
        // empty list.
        List<CuePoint> cuePointsToDelete = null;

        for(CuePoint cuePoint : cuePoints) {

            // Test if the checkpoint is between the latest time and the checked time
            boolean select = cuePoint.getStartTime()>lastCheckedTime && cuePoint.getStartTime()<=seconds;

            if(select) {

                // Each candidate is compared only with the head of the result list, which keeps
                // the smallest time first. For example, times 8, 5, 6 give [8], then [5, 8], then
                // [5, 8, 6].
                if(cuePointsToDelete == null) {
                    cuePointsToDelete = new LinkedList<CuePoint>();
                    cuePointsToDelete.add(cuePoint);
                } else {
                    // Points earlier than the first match go to the front, so the earliest time
                    // stays first.
                    int currentTime = cuePointsToDelete.get(0).getStartTime();
                    int candidateTime = cuePoint.getStartTime();
                    if(candidateTime>currentTime) {
                        cuePointsToDelete.add(cuePoint);
                    } else if(candidateTime==currentTime) {
                        cuePointsToDelete.add(cuePoint);
                    } else {
                        cuePointsToDelete.add(0, cuePoint);
                    }
                }
            }
        }

        if(cuePointsToDelete!=null) {

            // removeAll drops every element equal to a returned point, duplicates included; with
            // remove false the points stay, and they reappear only if a later check moves the
            // window back over them.
            if(remove) cuePoints.removeAll(cuePointsToDelete);
            // Listeners are notified whenever something matched, even if nothing was removed and
            // the times are unchanged.
            notifyListener();
        }

        // The window advances even when nothing matched. A smaller seconds value, as after a seek
        // back, makes the next window start from there.
        lastCheckedTime = seconds;

        return cuePointsToDelete;
    }

    // ---------------------------------------------------------------- Private methods

    private void notifyListener() {
        if(this.listener!=null) {
            MarkerListener l = this.listener.get();
            if(l!=null) {
                l.onMarkersChanged(cuePointTimes());
            }
        }
    }

    private int[] cuePointTimes() {
        // A fresh array in list order, not sorted by time.
        int[] times = new int[cuePoints.size()];
        for(int i=0; i<cuePoints.size(); i++) {
            times[i] = cuePoints.get(i).getStartTime();
        }
        return times;
    }

}
