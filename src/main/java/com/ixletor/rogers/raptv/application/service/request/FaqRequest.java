/*
 * Fetches the FAQ text, with no custom parameters or header overrides.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.FaqResponse;

public final class FaqRequest extends OpenVideoRequest<FaqResponse> {

  public FaqRequest() {
    super("text/Faq.action", FaqResponse.class);
  }

}
