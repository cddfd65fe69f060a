package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * <p>
 * {@link ResponseCallback} for the play from open video.
 * </p>
 *
 */
final class PlayOpenVideoCallback implements ResponseCallback<PlayResponse> {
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

    PlayOpenVideoCallback(PlaybackInitializer i, Location l) {
        initializer = i;
        location = l;
    }

    @Override
    public final void onSuccess(PlayResponse response) {
        // The cast assumes a PlayResponse; the location is used only when the request fails.
        initializer.handlePlayResponse((PlayResponse) response);
    }

    @Override
    public final void onFailure(OpenVideoResult<PlayResponse> result) {
        // Failures pass the location on so the initializer can retry or report with it.
        initializer.handlePlayError(result, location);
    }
}
