/*
 * Callback pair reporting either the retrieved DRM parameter map or an error, each with its
 * request data.
 */
package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.exposed.model.QPError;

import java.util.HashMap;

public interface CustomDrmParamListener
{
    void onParamRetrievalSucceeded (HashMap<String, String> drmParams, RightsObjectRequestData requestData);

    void onParamRetrievalFailed (QPError aError, RightsObjectRequestData requestData);
}
