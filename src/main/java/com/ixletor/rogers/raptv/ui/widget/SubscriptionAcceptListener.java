package com.ixletor.rogers.raptv.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.LiveSubscriptionRequest;

/**
 * <p>
 * A listener that handles the accept action on the subscription confirm dialog.
 * </p>
 *
 */
final class SubscriptionAcceptListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * <p>
	 * The owner of this listener.
	 * </p>
	 */
	final SubscriptionDialogTask task;

	SubscriptionAcceptListener(SubscriptionDialogTask t) {
		task = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The network operator name is sent with the subscription request, and the access token is
		// read at click time rather than when the dialog was built.
		TelephonyManager m = (TelephonyManager) task.initializer.context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = m.getNetworkOperatorName();
		String accessToken = SignInManager.getInstance().getAccessToken();
		// The final true is passed to the request as given; its meaning lies in
		// LiveSubscriptionRequest.
		LiveSubscriptionRequest subReq = new LiveSubscriptionRequest(operator, accessToken, true);

		// Establish the subscription
		RequestExecutor.execute(subReq, new OpenVideoCallback(task.initializer, task.location));
	}
}
