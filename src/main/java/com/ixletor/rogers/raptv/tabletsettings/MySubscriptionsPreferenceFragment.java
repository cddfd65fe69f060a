/*
 * Shows the user's live subscription state as a checkbox preference and drives the status check,
 * subscribe and unsubscribe requests behind it. Each request goes through RequestExecutor with the
 * network operator name and the signed-in access token. It reports back to a callback object that
 * is created on first use and held in a field. Those callbacks call the matching result and error
 * methods here. While the activity is present and not finishing, those methods run a runnable on
 * the UI thread. onDestroy detaches all three callbacks, so responses arriving later reach
 * nothing.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.LiveSubscriptionRequest;
import com.ixletor.rogers.raptv.application.service.request.SubscriptionStatusRequest;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Fragment class for My Subscriptions preference screen.
 * 
 */
@Exposed
public class MySubscriptionsPreferenceFragment extends CommonPreferenceFragment {

    private final RequestExecutor mOpenVideoService = new RequestExecutor();

    /**
     * These preferences are kept in fields after onCreate empties the screen, so they can be added
     * back later; only mSignInRequiredPreference is shown at first.
     */
    CheckBoxPreference mSubscriptionPreference;
    Preference mSignInRequiredPreference;
    Preference mNotAvailablePreference;

    /**
     * There is one callback per request kind, created on first use and reused for later requests
     * of that kind until onDestroy detaches and clears it.
     */
    private SubscriptionCheckCallback mSubscriptionCheckActionListener;
    private SubscribeCallback mSubscribeActionListener;
    private UnSubscribeCallback mUnSubscribeActionListener;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.MY_SUBSCRIPTIONS);
        addPreferencesFromResource(R.xml.mysubscriptions_preference);

        // The preferences are looked up before removeAll, because findPreference only finds
        // preferences still attached to the screen's hierarchy.
        mSignInRequiredPreference = findPreference("sign_in_required");
        mNotAvailablePreference = findPreference("not_available");
        mSubscriptionPreference = (CheckBoxPreference) findPreference("tablet_sub_button");

        // After this, only the sign-in-required entry is visible until another preference is added
        // back.
        getPreferenceScreen().removeAll();
        getPreferenceScreen().addPreference(mSignInRequiredPreference);
        // The click listener is attached even while the checkbox is off-screen, so it is already
        // in place whenever the checkbox is added back.
        mSubscriptionPreference.setOnPreferenceClickListener(new SubscriptionToggleListener(this));

        requestSubscriptionCheck();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((PreferenceActivity) activity).getActionBar().setTitle(R.string.my_subscriptions_txt);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see android.preference.PreferenceFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching nulls each callback's fragment reference, so a response arriving after
        // destruction is dropped instead of reaching this fragment. Nulling the field makes a
        // later request build a new callback.
        if (mSubscriptionCheckActionListener != null) {
            mSubscriptionCheckActionListener.detach();
            mSubscriptionCheckActionListener = null;
        }
        if (mSubscribeActionListener != null) {
            mSubscribeActionListener.detach();
            mSubscribeActionListener = null;
        }
        if (mUnSubscribeActionListener != null) {
            mUnSubscribeActionListener.detach();
            mUnSubscribeActionListener = null;
        }
    }

    /**
     * Gets the Subscription status from the server.
     */
    final void requestSubscriptionCheck() {
        showProgress();

        if (mSubscriptionCheckActionListener == null) {
            mSubscriptionCheckActionListener = new SubscriptionCheckCallback(this);
        }
        // getActivity() is read without a null check here, so this must only run while the
        // fragment is attached.
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(
            Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String accessToken = SignInManager.getInstance().getAccessToken();
        SubscriptionStatusRequest subscriptionStatusRequest = new SubscriptionStatusRequest(
            carrierName, accessToken);
        RequestExecutor.execute(subscriptionStatusRequest, mSubscriptionCheckActionListener);
    }

    /**
     * Called by SubscriptionCheckCallback. getActivity() is null once the fragment is detached,
     * and a finishing activity is skipped, so no UI work is posted in either case. runOnUiThread
     * runs the runnable at once if already on the UI thread, and otherwise posts it.
     */
    final void onSubscriptionCheckResult(SubscriptionStatusResponse response) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscriptionCheckSuccessRunnable(this, activity, response));
        }
    }

    final void onSubscriptionCheckError(OpenVideoResult error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscriptionCheckErrorRunnable(this, activity, error));
        }
    }

    /**
     * Reports the error against the subscriptions page, then starts sign-in directly, without
     * runOnUiThread, passing a SubscriptionStatusListener built on this fragment.
     */
    final void requestReLogin(OpenVideoResult error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            EventReporter.reportError(null, error.getErrorCode(), error.getErrorMessage(), null,
                PageViewEvent.MY_SUBSCRIPTIONS);
            SignInManager.signIn(activity, new SubscriptionStatusListener(this));
        }
    }

    /**
     * Hands the error to SubscriptionErrorDialogRunnable on the UI thread, under the same
     * present-and-not-finishing guard as the result handlers.
     */
    final void requestFallbackTo3G(OpenVideoResult error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscriptionErrorDialogRunnable(this, activity, error));
        }
    }

    /**
     * Does nothing when the activity is gone or finishing. Otherwise it shows progress and sends a
     * LiveSubscriptionRequest whose last argument, true, marks it as a subscribe.
     */
    final void requestSubscribe() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            showProgress();

            if (mSubscribeActionListener == null) {
                mSubscribeActionListener = new SubscribeCallback(this);
            }

            TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = telephonyManager.getNetworkOperatorName();
            String accessToken = SignInManager.getInstance().getAccessToken();
            LiveSubscriptionRequest liveSubscriptionRequest = new LiveSubscriptionRequest(
                carrierName, accessToken, true);
            RequestExecutor.execute(liveSubscriptionRequest, mSubscribeActionListener);
        }
    }

    /**
     * Mirrors requestSubscribe, but passes false as the last request argument. It reads
     * getActivity() without a guard, so the fragment must be attached.
     */
    final void requestUnSubscribe() {
        showProgress();

        if (mUnSubscribeActionListener == null) {
            mUnSubscribeActionListener = new UnSubscribeCallback(this);
        }
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(
            Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String accessToken = SignInManager.getInstance().getAccessToken();
        LiveSubscriptionRequest liveSubscriptionRequest = new LiveSubscriptionRequest(carrierName,
            accessToken, false);
        RequestExecutor.execute(liveSubscriptionRequest, mUnSubscribeActionListener);
    }

    /**
     * The subscribe and unsubscribe handlers follow the status-check pattern: skip when the
     * activity is gone or finishing, otherwise run the matching runnable on the UI thread.
     */
    final void onSubscribeResult() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscribeSuccessRunnable(this, activity));
        }
    }

    final void onSubscribeError(OpenVideoResult<OpenVideoResponse> error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscribeErrorRunnable(this, activity, error));
        }
    }

    final void onUnSubscribeResult() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new UnsubscribeSuccessRunnable(this, activity));
        }
    }

    /**
     * An unsubscribe failure is handed to SubscriptionErrorRunnable, not to
     * SubscribeErrorRunnable.
     */
    final void onUnSubScribeError(OpenVideoResult<OpenVideoResponse> error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new SubscriptionErrorRunnable(this, activity, error));
        }
    }
}
