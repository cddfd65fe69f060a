/*
 * Loads the FAQ screen and fetches its content over the network. onCreate reports a page view,
 * loads the static preferences and shows the shared progress indicator. It then hands a FaqRequest
 * to a RequestExecutor along with a FaqResponseCallback bound to this fragment. onFaqResponse and
 * onFaqResponseError receive results and post UI work only while the activity exists and is not
 * finishing. onDestroyView detaches the callback.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.FaqRequest;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Simple fragment for Faq
 *
 */
@Exposed
public class FaqPreferenceFragment extends CommonPreferenceFragment {
    private final RequestExecutor mOpenVideoService = new RequestExecutor();
    /**
     * Created lazily in requestFaq and reused while set; cleared in onDestroyView, so a later
     * request builds a new one.
     */
    private FaqResponseCallback mFaqNetworkActionListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.FAQ_PAGE);

        addPreferencesFromResource(R.xml.faq_prefs);
        requestFaq();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the callback is detached and dropped here; the request itself is not cancelled by
        // this code.
        if (mFaqNetworkActionListener != null) {
            mFaqNetworkActionListener.detach();
            mFaqNetworkActionListener = null;
        }
    }

    private void requestFaq() {
        showProgress();
        if (mFaqNetworkActionListener == null) {
            mFaqNetworkActionListener = new FaqResponseCallback(this);
        }
        mOpenVideoService.execute(new FaqRequest(), mFaqNetworkActionListener);
    }

    /**
     * May be called off the UI thread, so the work is posted with runOnUiThread; with a null or
     * finishing activity the response is dropped.
     */
    final void onFaqResponse(final FaqResponse response) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new FaqResponseRunnable(this, activity, response));
        }
    }

    /**
     * Same guard as onFaqResponse; the error task gets the whole result rather than just a
     * response.
     */
    final void onFaqResponseError(final OpenVideoResult<FaqResponse> result) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new FaqErrorDialogTask(this, activity, result));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.faq);
    }
}
