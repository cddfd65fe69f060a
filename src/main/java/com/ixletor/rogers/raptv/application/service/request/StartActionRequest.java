/*
 * Request for the StartAction.action endpoint whose reply is read as a StartActionResponse. Only
 * the endpoint name and reply type are set here.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.StartActionResponse;

/**
 * Fetches the start action: the update offer and the pages the app links to (live chat, forgotten
 * password, registration). It takes no parameters of its own.
 */
public final class StartActionRequest extends OpenVideoRequest<StartActionResponse> {

  public StartActionRequest() {
    super("StartAction.action", StartActionResponse.class);
  }

}
