/*
 * Collects the JSON key names of a user profile object, plus a helper that reads the
 * linked-accounts array out of such an object. Only getLinkedAccounts has logic; the other members
 * are constant key names for callers to use.
 */
package com.prilano.zeus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCUserProfile {

    public static final String KEY_GUID = "guid";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_SESSION_EXPIRY = "sessionExpiry";
    public static final String KEY_PROFILE_ID = "profileId";
    public static final String KEY_ONBOARDED = "onboarded";
    public static final String KEY_ONBOARD_STEP = "regOnboardStep";
    public static final String KEY_VERIFIED_CTN = "verifiedCtn";
    public static final String KEY_PENDING_CTN = "pendingCtn";
    public static final String KEY_SIGN_IN_DATE = "signinDate";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_LINKED_ACCOUNTS = "linkedAccounts";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_SIDH = "sidh";

    /**
     * Returns the array elements as strings, so {"linkedAccounts":["a","b"]} gives [a, b] and an
     * empty array gives an empty list.
     */
    public static ArrayList<String> getLinkedAccounts(JSONObject userProfile){

        if (userProfile == null){
            return null;
        }

        ArrayList<String> linkedAccounts = new ArrayList<String>();
        try {
            JSONArray jsonItems = userProfile.getJSONArray(KEY_LINKED_ACCOUNTS);
            for (int i = 0 ; i < jsonItems.length(); i++){
                String linkType = jsonItems.optString(i);
                linkedAccounts.add(linkType);
            }
        } catch (JSONException e) {
            // Reached when the key is absent or does not hold an array, so callers get null, the
            // same result as a null profile, and not a partial list.
            return null;
        }
        return linkedAccounts;
    }
}
