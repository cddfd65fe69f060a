/*
 * Requests the paged live list. The Context constructor enables banner links with an empty
 * contextPath; the contextPath constructor disables them.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;

import java.util.ArrayList;
import java.util.List;

public final class LiveListRequest extends BaseListRequest {

  private final String contextPath;

  public LiveListRequest(final Context context) {
    super("LiveList.action", context);

    this.contextPath = "";
    setZeusEnabled(true);
  }

  public LiveListRequest(final String contextPath) {
    super("LiveList.action", (Context) null);
    this.contextPath = contextPath;
    setZeusEnabled(false);
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // Copied into an ArrayList because the base list comes from Arrays.asList, which is
    // fixed-size, so add would throw UnsupportedOperationException.
    final List<RequestParam> params = new ArrayList<RequestParam>(super.getCustomParams());

    params.add(new NetworkTypeParam());
    // contextPath is sent even when it is empty.
    params.add(new RequestParam("contextPath", this.contextPath));

    return params;
  }

  @Override
  protected boolean useDefaultHeaders() {
    return true;
  }

}
