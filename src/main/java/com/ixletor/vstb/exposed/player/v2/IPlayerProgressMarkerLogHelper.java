package com.ixletor.vstb.exposed.player.v2;

import java.util.List;

public interface IPlayerProgressMarkerLogHelper {

  final public int MILLIS_TO_SECOND_DIVIDER = 1000;

  /**
   * Call to notify helper that the player has been seeked to a new location
   */
  public void onSeekUpdateReportableMarker(int currentPosition);

  /**
   * Call to get a list of markers that need to be reported at the
   * current player position
   */
  public List<? extends Number> getReportableMarkerList(int currentPosition);

}
