package com.prilano.zeus;

/**
 * Implement this class to receive callback from requesting user profile.
 *
 */
public interface RCRequestUserProfileListener {
    /**
     * This function is called upon completion of requesting user profile API.
     * @param userProfileJson the json object representing user profile.
     */
    void onCompleteRequestUserProfile (String userProfileJson);
}
