/*
 * Carries the result of a rights request back to the EncodingRequest that started it. On success,
 * the received asset is stored in AuthManager and the request completes with an encoding built
 * from that asset. On failure, the request fails with the given error.
 */
package com.ixletor.vstb.cache;

import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.download.RightsObjectListener;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.core.tasks.content.EncodingRequest;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;

class RightsObjectForwarder implements RightsObjectListener 
{
    private EncodingRequest request;

    public RightsObjectForwarder(EncodingRequest request)
    {
        this.request = request;
    }

    // The forwarder stores the asset itself when it arrives.
    @Override
    public boolean shouldRecordAsset() 
    {
        return false;
    }

    @Override
    public void onRightsObjectLoaded(RightsObjectRequestData requestData, MediaAsset asset) 
    {
        // Stored before completing, so the asset is already in AuthManager when the requester
        // receives the encoding.
        AuthManager.getInstance().storeAsset(asset);
        ContentEncoding encoding = new ContentEncoding(asset);
        request.complete(encoding);
    }

    @Override
    public void onRightsObjectFailed(RightsObjectRequestData requestData, QPError error) 
    {
        request.fail(error, true);
    }

}
