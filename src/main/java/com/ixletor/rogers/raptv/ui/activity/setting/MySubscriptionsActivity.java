/*
 * Manages the user's live subscription. onCreate requests the current status, and subscribe and
 * unsubscribe send a LiveSubscriptionRequest flagged true or false. Every request shows the
 * loading indicator and carries the network operator name and the SignInManager access token. Each
 * one reports to a callback that is created on first use and then kept in a field. The static on…
 * methods are entry points for those callbacks; each posts a task through runOnUiThread, so view
 * changes happen on the main thread. onDestroy detaches all three callbacks and sets them to null.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.SubscriptionStatusRequest;
import com.ixletor.rogers.raptv.application.service.request.LiveSubscriptionRequest;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

public class MySubscriptionsActivity extends BaseSettingsActivity {
    /**
     * Created by the first loadSubscriptionStatus call and reused for later reloads until
     * onDestroy clears it.
     */
    private SubscriptionStatusCallback statusCallback;
    /**
     * The views and callbacks below are package-private, so the task and listener classes in this
     * package can reach them through the activity.
     */
    TextView subscriptionMessage;
    Button subscribeButton;
    Button unsubscribeButton;
    /**
     * Created by the first subscribe call and reused until onDestroy; unsubscribeCallback follows
     * the same rule for unsubscribe.
     */
    SubscriptionActivityCallback subscribeCallback;
    UnsubscribeCallback unsubscribeCallback;
    
    private final RequestExecutor service = new RequestExecutor();

    /**
     * Turns on loading, reuses or creates the subscribe callback, and sends the request with the
     * operator name and current access token. The outcome comes back through the callback.
     */
    static void subscribe(MySubscriptionsActivity activity) {
        activity.showLoading();
        if (activity.subscribeCallback == null) {
            activity.subscribeCallback = new SubscriptionActivityCallback(activity, (byte) 0);
        }
        // The operator name is read on each call, not cached, so every request uses the current
        // network.
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String provider = manager.getNetworkOperatorName();
        String authToken = SignInManager.getInstance().getAccessToken();
        // true requests a subscription
        RequestExecutor.execute(new LiveSubscriptionRequest(provider,
                authToken, true), activity.subscribeCallback);
    }

    /**
     * Called with a loaded status; SubscriptionStatusTask then updates the screen on the UI
     * thread.
     */
    static void onSubscriptionStatusLoaded(MySubscriptionsActivity activity, SubscriptionStatusResponse response) {
        activity.runOnUiThread(new SubscriptionStatusTask(activity, response));
    }

    static void onSubscriptionStatusFailed(MySubscriptionsActivity activity, OpenVideoResult result) {
        activity.runOnUiThread(new SubscriptionErrorHandlerTask(activity, result));
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is built for a screen that is
     * closing. Otherwise it hides loading first, so the indicator does not stay up behind the
     * dialog.
     */
    static void showErrorDialog(MySubscriptionsActivity activity, OpenVideoResult result, String message) {
        if (!activity.isFinishing()) {
            activity.hideLoading();
            ErrorDialogBuilder dialog = new ErrorDialogBuilder(activity);
            dialog.setServerError(result);
            dialog.setMessage(message);
            // Cancelling the dialog is handled by FinishOnCancelListener2, and the dialog is
            // tagged with this screen's page event.
            dialog.setCancelListener(new FinishOnCancelListener2(activity));
            dialog.setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS);
            dialog.build();
        }
    }

    /**
     * Mirrors subscribe but uses the unsubscribe callback and the false flag. A second call reuses
     * the same callback object.
     */
    static void unsubscribe(MySubscriptionsActivity activity) {
        activity.showLoading();
        if (activity.unsubscribeCallback == null) {
            activity.unsubscribeCallback = new UnsubscribeCallback(activity, (byte) 0);
        }
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String provider = manager.getNetworkOperatorName();
        String authToken = SignInManager.getInstance().getAccessToken();
        // false requests cancelling the subscription
        RequestExecutor.execute(new LiveSubscriptionRequest(provider,
                authToken, false), activity.unsubscribeCallback);
    }

    /**
     * Each failure entry point posts its own task: subscribe failures post SubscriptionErrorTask,
     * unsubscribe failures post SubscriptionFallbackTask, and general request failures post
     * SubscriptionErrorDialogTask.
     */
    static void onSubscribeFailed(MySubscriptionsActivity activity, OpenVideoResult result) {
        activity.runOnUiThread(new SubscriptionErrorTask(activity, result));
    }

    static void onUnsubscribeFailed(MySubscriptionsActivity activity, OpenVideoResult result) {
        activity.runOnUiThread(new SubscriptionFallbackTask(activity, result));
    }

    static void onRequestFailed(MySubscriptionsActivity activity, OpenVideoResult result) {
        activity.runOnUiThread(new SubscriptionErrorDialogTask(activity, result));
    }

    /**
     * Renews the login and gives the outcome to SubscriptionActionCallback. Unlike the methods
     * around it, it posts nothing to the UI thread itself.
     */
    static void refreshSignIn(MySubscriptionsActivity activity) {
        SignInManager.renewLogin(activity, new SubscriptionActionCallback(activity));
    }

    /**
     * Success entry points: SubscribeConfirmationTask and UnsubscribeSuccessTask run on the UI
     * thread after their requests complete.
     */
    static void onSubscribeCompleted(MySubscriptionsActivity activity) {
        activity.runOnUiThread(new SubscribeConfirmationTask(activity));
    }

    static void onUnsubscribeCompleted(MySubscriptionsActivity activity) {
        activity.runOnUiThread(new UnsubscribeSuccessTask(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_subscription_activity);
        setTitle(R.string.my_subscriptions_txt);
        
        subscriptionMessage = (TextView) findViewById(R.id.subscription_message);
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        subscribeButton
                .setOnClickListener(new SubscriptionsRetryClickListener(this));
        unsubscribeButton = (Button) findViewById(R.id.unsubscribe_button);
        unsubscribeButton
                .setOnClickListener(new SubscriptionsReloadClickListener(this));
        
        // The status request starts only after the buttons are bound, so both views exist before
        // any status task can touch them.
        loadSubscriptionStatus();
    }
    
    @Override
    public void onDestroy() {
        // super.onDestroy runs first, and the base class turns off the loading indicator there.
        // After that, each callback that was created is detached and set to null.
        super.onDestroy();
        if (this.statusCallback != null) {
            this.statusCallback.detach();
            this.statusCallback = null;
        }
        if (this.subscribeCallback != null) {
            this.subscribeCallback.detach();
            this.subscribeCallback = null;
        }
        if (this.unsubscribeCallback != null) {
            this.unsubscribeCallback.detach();
            this.unsubscribeCallback = null;
        }
    }

    /**
     * This method can be called again to reload the status. It reuses the existing callback and
     * rereads the operator name and token each time.
     */
    final void loadSubscriptionStatus() {
        this.showLoading();
        if (this.statusCallback == null) {
            this.statusCallback = new SubscriptionStatusCallback(this, (byte) 0);
        }
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String provider = manager.getNetworkOperatorName();
        String authToken = SignInManager.getInstance().getAccessToken();
        SubscriptionStatusRequest request = new SubscriptionStatusRequest(
                provider, authToken);
        RequestExecutor.execute(request, this.statusCallback);
    }

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.MY_SUBSCRIPTIONS;
    }
}
