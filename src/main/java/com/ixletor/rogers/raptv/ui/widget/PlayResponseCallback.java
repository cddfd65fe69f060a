/*
 * Completion callback given to AdLoader.loadAds by handlePlayResponse: once the filtered ads are
 * loaded, it combines their cue points with the heartbeat of the original play response and passes
 * the result to notifyPlayback.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.service.AdsLoadedCallback;
import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;

import java.util.List;

final class PlayResponseCallback
    implements AdsLoadedCallback {

  final PlayResponse playResponse;
  final PlaybackInitializer owner;

  PlayResponseCallback(PlaybackInitializer owner, PlayResponse playResponse) {
    this.owner = owner;
    this.playResponse = playResponse;
  }

  @Override
  public final void onAdsLoaded(List<NodeCuePoint> cuePoints) {

    final PlaybackInfo pi = new PlaybackInfo();
    pi.setHeartbeat(playResponse.getHeartbeat());

    // Cue points come from the ad loader, not from the play response.
    pi.setCuePoints(cuePoints);

    owner.notifyPlayback(pi);
  }
}
