/*
 * Contract for holding cue points and reporting which ones the playback position has reached,
 * optionally removing the hits that are returned.
 */
package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.exposed.model.CuePoint;

import java.util.List;

public interface ICuePointHelper {

  public void addCuePoint(CuePoint cuePoint);

  public void removeCuePoint(CuePoint cuePoint);

  public List<CuePoint> checkCuePoints(int currentPosition, boolean removeAllHits);
}
