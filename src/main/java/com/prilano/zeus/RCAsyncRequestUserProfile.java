/*
 * Fetches the user profile off the main thread. doInBackground builds the request through
 * RCNetwork from the context and a single sidh argument, then returns the body text only for an OK
 * status. onPostExecute hands that text to the listener on the main thread.
 */
package com.prilano.zeus;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Requests the user profile from the server: execute(sidh). The listener gets the response JSON,
 * or null if the request failed.
 */
class RCAsyncRequestUserProfile extends AsyncTask<String, Void, String> {

	private final Context mContext;
	private RCRequestUserProfileListener mListener;

	public RCAsyncRequestUserProfile(Context context) {
		// Kept for RCNetwork, which needs it to build the request.
		mContext = context;
	}

	public void setListener(RCRequestUserProfileListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Every failure, including a missing params[0], ends as a logged null instead of crashing
		// the task.
		try {
			RCHttpRequest request = RCNetwork.createUserProfileRequest(mContext, params[0]);
			HttpResponse response = RCNetwork.createHttpClient().execute(request.getHttpRequest());
			// The body is not read on a non-OK status, so the listener gets the same null for an
			// HTTP error as for a network failure.
			if (!RCNetwork.isStatusOK(response.getStatusLine().getStatusCode())) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			RCLog.logPrivate(RCLog.TAG_NETWORK, "user profile request failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String json) {
		// The listener is read only after the background work, so it must be set before execute;
		// without one the result is dropped.
		if (mListener != null) {
			mListener.onCompleteRequestUserProfile(json);
		}
	}
}
