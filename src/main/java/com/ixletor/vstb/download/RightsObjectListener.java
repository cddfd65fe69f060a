package com.ixletor.vstb.download;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.tracking.MediaAsset;

/**
 * RightsObjectListener receives the result of a request for a rights object
 * referred to in the target RightsObjectRequestData.
 */
public interface RightsObjectListener {
    /**
     * If the rights object is successfully loaded, this method will be called indicating 
     * successful load of rights data.
     * 
     * @param request Request data for the completed request
     * @param mediaAsset RightsObject associated with an item we've attempted to load rights for
     */
    void onRightsObjectLoaded(RightsObjectRequestData request, MediaAsset mediaAsset);

    /**
     * Called indicating that there was a failure to load the RightsObject.
     * 
     * @param request Original request data including id's and state information
     * @param error Error indicating reason for failure
     */
    void onRightsObjectFailed(RightsObjectRequestData request, QPError error);

    /**
     * Tells whether the rights received for this request are to be kept by the library.
     * 
     * @return true to keep the rights
     */
    boolean shouldRecordAsset();
}
