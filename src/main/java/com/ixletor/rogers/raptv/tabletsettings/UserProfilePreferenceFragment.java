/*
 * Base class for preference screens that load the signed-in user's profile and hand it to
 * populate(). requestUserProfile sends the access token through RequestExecutor to a
 * UserProfileCallback created on first use. That callback reports back to onUserProfileResult or
 * onUserProfileError. An expired-token error starts sign-in with ReLoginListener; any other error
 * hides progress and shows a server error dialog.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.UserProfileRequest;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * This abstract fragment class provide common behaviors that parent preference fragment class can
 * inherits to handling retrieving user profile data.
 */
public abstract class UserProfilePreferenceFragment extends CommonPreferenceFragment {

    /**
     * Created on the first request and reused after that; it is cleared in onDestroyView, so the
     * next view gets a new one.
     */
    private UserProfileCallback mUserProfileActionListener;

    private final RequestExecutor mOpenVideoService = new RequestExecutor();

    /**
     * {@inheritDoc}
     * 
     * @see android.preference.PreferenceFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callback is released with the view rather than with the fragment, so the next
        // requestUserProfile after a new view builds a fresh one.
        if (mUserProfileActionListener != null) {
            mUserProfileActionListener.detach();
            mUserProfileActionListener = null;
        }
    }

    /**
     * Gets the user profile by sending request to the server.
     */
    protected void requestUserProfile() {
        showProgress();

        if (mUserProfileActionListener == null) {
            mUserProfileActionListener = new UserProfileCallback(this);
        }
        String accessToken = SignInManager.getInstance().getAccessToken();
        UserProfileRequest userProfileRequest = new UserProfileRequest(accessToken);
        RequestExecutor.execute(userProfileRequest, mUserProfileActionListener);
    }

    /**
     * Skipped when the fragment has no activity or the activity is finishing. Otherwise progress
     * is hidden before populate() receives the response.
     */
    protected void onUserProfileResult(UserProfileResponse response) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            hideProgress();
            populate(response);
        }
    }

    protected void onUserProfileError(OpenVideoResult error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Only LOGIN_EXPIRED_USER_TOKEN leads to re-sign-in, and progress stays shown while
            // that runs. Every other code ends in an error dialog tagged with the account settings
            // page.
            if (OpenVideoErrorType.findByCode(error.getErrorCode()) == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN) {
                requestReLogin();
            } else {
                hideProgress();
                new ErrorDialogBuilder(activity).setServerError(error)
                    .setPageEvent(PageViewEvent.MY_ACCOUNT_SETTINGS).build();

            }
        }
    }

    private void requestReLogin() {
        SignInManager.signIn(getActivity(), new ReLoginListener(this));
    }

    /**
     * Populate the information to the view.
     * 
     * @param userInfo The user personal information
     */
    protected abstract void populate(UserProfileResponse userInfo);
}
