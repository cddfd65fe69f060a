package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.exposed.model.CuePoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DefaultCuePointHelper implements ICuePointHelper {

  private WeakReference<OnCuePointChangeListener> mListener;

  public static interface OnCuePointChangeListener {
    public void onChange(int[] currentCuePointStartTimes);
  }

  private List<CuePoint> mCuePoints;

  private int mLastCheckedTime = -1;

  public DefaultCuePointHelper() {
    mCuePoints = new ArrayList<CuePoint>();
  }

  public synchronized void setOnCuePointsChangeListener(
      OnCuePointChangeListener onChangeListener) {
    mListener = new WeakReference<OnCuePointChangeListener>(onChangeListener);
  }

  public synchronized int[] getCuePointStartTimes() {
    return getStartTimes();
  }

  @Override
  public synchronized void addCuePoint(CuePoint cuePoint) {
    mCuePoints.add(cuePoint);
    notifyListener();
  }

  @Override
  public synchronized void removeCuePoint(CuePoint cuePoint) {
    mCuePoints.remove(cuePoint);
    notifyListener();
  }

  @Override
  public synchronized List<CuePoint> checkCuePoints(int currentPosition, boolean removeAllHits) {
    // Let's prepare our return list of CuePoints
    List<CuePoint> returnList = null;

    for (CuePoint cuePoint : mCuePoints) {
      // We find a cue point that has a start time that is after the last time we checked
      // but less than or equal to this time
      if(isNonLinearCuePointHit(cuePoint, currentPosition)) {
        if(returnList == null) {
          // create the list now
          returnList = new LinkedList<CuePoint>();
          // add the first cue point and move on
          returnList.add(cuePoint);
          continue;
        }

        // Check to see if existing cue points in the list are the same start time
        CuePoint previous = returnList.get(0);
        int previousStartTime = previous.getStartTime();
        int currentStartTime = cuePoint.getStartTime();

        if(currentStartTime > previousStartTime) {
          // clear the return list and add this one
          returnList.clear();
          returnList.add(cuePoint);
          continue;
        }

        if(currentStartTime == previousStartTime) {
          // Add to the list, we have a tie
          returnList.add(cuePoint);
        }
      }
    }

    if(returnList != null) {
      if(removeAllHits) {
        mCuePoints.removeAll(returnList);
      }

      notifyListener();
    }

    mLastCheckedTime = currentPosition;

    return returnList;
  }

  private void notifyListener() {
    if(mListener != null) {
      OnCuePointChangeListener listener = mListener.get();
      if(listener != null) {
        listener.onChange(getStartTimes());
      }
    }
  }
  private int[] getStartTimes() {
    int[] startTimes = new int[mCuePoints.size()];
    for(int index = 0; index < startTimes.length; index++) {
      startTimes[index] = mCuePoints.get(index).getStartTime();
    }
    return startTimes;
  }

  private boolean isNonLinearCuePointHit(CuePoint point, int currentTime) {
    // Start time lies after the last checked time and at or before the current time
    return point.getStartTime() > mLastCheckedTime && point.getStartTime() <= currentTime;
  }
}
