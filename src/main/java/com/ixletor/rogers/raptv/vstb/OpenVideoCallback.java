/*
 * Adapts the open-video service's callback to the player fragment. A success calls the static
 * PKPlayerFragment.handleOpenVideoSuccess with the fragment and discards the response body. A
 * failure passes the fragment and the failed result to handleOpenVideoFailure.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class OpenVideoCallback implements ResponseCallback<OpenVideoResponse> {
    final PKPlayerFragment fragment;

    OpenVideoCallback(PKPlayerFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onSuccess(OpenVideoResponse response) { PKPlayerFragment.handleOpenVideoSuccess(this.fragment); }

    @Override
    public final void onFailure(OpenVideoResult<OpenVideoResponse> response) { PKPlayerFragment.handleOpenVideoFailure(this.fragment, response); }
}
