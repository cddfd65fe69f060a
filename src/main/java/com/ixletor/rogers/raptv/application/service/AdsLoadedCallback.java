/*
 * Receives the cue points, one per ad that loaded, after AdChainResolveTask finishes.
 */
package com.ixletor.rogers.raptv.application.service;

import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;

import java.util.List;

public interface AdsLoadedCallback {

	void onAdsLoaded(List<NodeCuePoint> cuePoints);

}
