/*
 * Sends the sign-out request off the main thread and only logs the outcome. There is no
 * onPostExecute, so the returned text goes nowhere and the caller can't learn whether sign-out
 * worked.
 */
package com.prilano.zeus;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Signs a user out on the server: execute(sidh). Nobody is told the result.
 */
class RCAsyncSignOut extends AsyncTask<String, Void, String> {

	private final Context mContext;

	public RCAsyncSignOut(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RCHttpRequest request = RCNetwork.createSignOutRequest(mContext, params[0]);
			HttpResponse response = RCNetwork.createHttpClient().execute(request.getHttpRequest());
			// The body is read whatever the status, so an error response is logged along with its
			// status code.
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			RCLog.logPrivate(RCLog.TAG_NETWORK, "sign out: status=" + response.getStatusLine().getStatusCode() + " json=" + json);
			return json;
		} catch (Exception e) {
			// Any failure, including a missing params[0], is logged and swallowed.
			RCLog.logPrivate(RCLog.TAG_NETWORK, "sign out failed", e);
			return null;
		}
	}
}
