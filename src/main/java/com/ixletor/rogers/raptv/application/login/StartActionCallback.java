/*
 * Callback whose type matches StartActionRequest's reply. On success it stores the reply on
 * SignInManager's session.
 */
package com.ixletor.rogers.raptv.application.login;

import com.ixletor.rogers.raptv.application.service.model.StartActionResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * Keeps the start action's reply in the session, whose help and live chat URLs come from it. A
 * failure leaves the session as it was.
 */
public final class StartActionCallback implements ResponseCallback<StartActionResponse> {

    @Override
    public final void onSuccess(StartActionResponse response) {
        // Runs on every success, so a later reply replaces the start action an earlier one stored.
        SignInManager.getSession().setStartAction(response);
    }

    /**
     * The error result is dropped, and nothing is logged.
     */
    @Override
    public final void onFailure(OpenVideoResult<StartActionResponse> error) {
        // no code
    }
}
