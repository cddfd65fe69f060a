/*
 * Collects the reply to a play request: one Heartbeat and a list of VideoAd entries built up
 * through addVideoAd.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.ArrayList;
import java.util.List;

@Exposed
public class PlayResponse extends OpenVideoResponse {

    private Heartbeat mHeartbeat;
    private List<VideoAd> mVideoAds;

    public List<VideoAd> getVideoAds() {
        return mVideoAds;
    }

    public Heartbeat getHeartbeat() {
        return mHeartbeat;
    }

    public void setHeartbeat(final Heartbeat mHeartbeat) {
        this.mHeartbeat = mHeartbeat;
    }

    public void addVideoAd(final VideoAd videoAd) {

        // The list is created on the first add, so getVideoAds returns null until then and the
        // live list afterwards.
        if (mVideoAds == null) {
            mVideoAds = new ArrayList<>();
        }
        mVideoAds.add(videoAd);
    }
}
