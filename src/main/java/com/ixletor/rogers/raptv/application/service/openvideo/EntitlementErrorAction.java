/*
 * Wraps an entitlement reply in an OpenVideoResult once, at construction, so every getResult call
 * returns that same result object.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;

/**
 * The error that an entitlement refusal carries into an error dialog: its code and message are
 * reported as the server's error.
 */
public final class EntitlementErrorAction {

    private final OpenVideoResult<EntitlementResponse> result;

    public EntitlementErrorAction(final EntitlementResponse entitlement) {
        result = new OpenVideoResult<EntitlementResponse>(entitlement);
    }

    public final OpenVideoResult<EntitlementResponse> getResult() {
        return result;
    }
}
