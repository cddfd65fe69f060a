package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.model.LivePlayResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * <p>
 * {@link ResponseCallback} for the live play response from open video.
 * </p>
 *
 */
final class LivePlayOpenVideoCallback implements ResponseCallback<LivePlayResponse> {
    /**
     * <p>
     * The {@link PlaybackInitializer} that initiated the request.
     * </p>
     */
    private final PlaybackInitializer initializer;
    /**
     * <p>
     * The user's location at the time of the request.
     * </p>
     */
    private final Location location;

    LivePlayOpenVideoCallback(PlaybackInitializer i, Location l) {
        initializer = i;
        location = l;
    }

    @Override
    public final void onSuccess(LivePlayResponse response) {
        // The cast assumes a LivePlayResponse; the location is used only when the request fails.
        initializer.handlePlayResponse((LivePlayResponse) response);
    }

    @Override
    public final void onFailure(OpenVideoResult<LivePlayResponse> result) {
        // Failures share the same handler as normal play requests.
        initializer.handlePlayError(result, location);
    }
}
