package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * Callback for the request we send to the server to obtain the FAQ list
 */
final class FaqResponseCallback implements ResponseCallback {
	/**
	 * The fragment that has registered with us
	 */
	private FaqPreferenceFragment fragment;

	FaqResponseCallback(FaqPreferenceFragment fragr) {
		this.fragment = fragr;
	}

	@Override
	public final void onSuccess(final OpenVideoResponse response) {
		final FaqResponse faq = (FaqResponse) response;
		// The field is copied to a local first, so a concurrent detach() cannot null it between
		// the check and the call.
		FaqPreferenceFragment frag = fragment;
		if (frag != null) {
			// This calls the fragment directly on the thread that delivered the callback; nothing
			// here moves it to the UI thread.
			frag.onFaqResponse(faq);
		}
	}

	@Override
	public final void onFailure(final OpenVideoResult params) {
		FaqPreferenceFragment frag = fragment;
		if (frag != null) {
			frag.onFaqResponseError(params);
		}
	}

	/**
	 * Detaches the fragment so that later results are no longer forwarded.
	 */
	public final void detach() {
		// After this, success and failure results are silently discarded.
		this.fragment = null;
	}
}
