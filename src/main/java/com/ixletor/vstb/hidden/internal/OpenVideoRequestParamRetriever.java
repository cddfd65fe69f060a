/*
 * Supplies extra request parameters: a map returned directly per action id and tag, and DRM
 * parameters delivered later to a listener.
 */
package com.ixletor.vstb.hidden.internal;

import java.util.HashMap;

public interface OpenVideoRequestParamRetriever {
    public HashMap<String, String> getCustomParams(int actionId, Object tag);
    public void getCustomDrmParamsAsync(RightsObjectRequestData requestData,  CustomDrmParamListener listener);
}
