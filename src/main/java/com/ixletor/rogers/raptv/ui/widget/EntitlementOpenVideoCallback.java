package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * <p>
 * {@link ResponseCallback} for the entitlements response from open video.
 * </p>
 *
 */
final class EntitlementOpenVideoCallback implements ResponseCallback<EntitlementResponse> {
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

	EntitlementOpenVideoCallback(PlaybackInitializer i, Location l) {
		initializer = i;
		location = l;
	}

	@Override
	public final void onSuccess(EntitlementResponse response) {
		// The cast assumes entitlement requests always answer with an EntitlementResponse; any
		// other type throws ClassCastException.
		initializer.completeWithEntitlement((EntitlementResponse) response, location);
	}

	@Override
	public final void onFailure(OpenVideoResult<EntitlementResponse> result) {
		// The location is passed on so a retry after the failure can reuse it.
		initializer.handleEntitlementError(result, location);
	}
}
