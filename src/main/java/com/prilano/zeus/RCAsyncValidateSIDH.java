/*
 * Checks a SIDH against a verified CTN off the main thread. doInBackground sends both arguments
 * through RCNetwork and returns the body only for an OK status. onPostExecute passes the result to
 * the listener on the main thread.
 */
package com.prilano.zeus;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Asks the server whether a SIDH is still valid for a verified CTN: execute(sidh, verifiedCtn).
 * The listener gets the response JSON, or null if the request failed.
 */
class RCAsyncValidateSIDH extends AsyncTask<String, Void, String> {

	private final Context mContext;
	private RCValidateSIDHListener mListener;

	public RCAsyncValidateSIDH(Context context) {
		mContext = context;
	}

	public void setListener(RCValidateSIDHListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Needs two arguments. With fewer, indexing params[1] throws, and the catch below
			// turns that into null.
			RCHttpRequest request = RCNetwork.createValidateSIDHRequest(mContext, params[0], params[1]);
			HttpResponse response = RCNetwork.createHttpClient().execute(request.getHttpRequest());
			// A non-OK status gives null without reading the body, the same as a transport
			// failure.
			if (!RCNetwork.isStatusOK(response.getStatusLine().getStatusCode())) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			RCLog.logPrivate(RCLog.TAG_NETWORK, "SIDH validation failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String json) {
		// The listener must be set before execute; if it is null the result is dropped.
		if (mListener != null) {
			mListener.onCompleteValidateSIDH(json);
		}
	}
}
