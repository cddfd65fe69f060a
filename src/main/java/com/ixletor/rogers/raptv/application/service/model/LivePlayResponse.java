package com.ixletor.rogers.raptv.application.service.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * The reply to a live play request, in JSON; it is handled as a play reply.
 */
@Exposed
public class LivePlayResponse extends PlayResponse {
}
