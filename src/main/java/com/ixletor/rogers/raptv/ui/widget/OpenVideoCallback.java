package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * <p>
 * {@link ResponseCallback} for the live subscription request to open video.
 * </p>
 *
 */
final class OpenVideoCallback implements ResponseCallback<OpenVideoResponse> {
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

    OpenVideoCallback(PlaybackInitializer i, Location l) {
        initializer = i;
        location = l;
    }

    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // The response body is ignored; success alone marks the subscription as active.
        initializer.onSubscriptionActivated(location);
    }

    @Override
    public final void onFailure(OpenVideoResult<OpenVideoResponse> result) {
        // The location is kept so the flow can continue after the failure is handled.
        initializer.handleRequestError(result, location);
    }
}
