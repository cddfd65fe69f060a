/*
 * Base for settings screens that show the user profile. loadProfile shows loading and sends a
 * profile request with the current access token through one reused callback. onProfileLoaded hides
 * loading and passes the response to the subclass's bindProfile. handleProfileError either runs
 * sign-in again for an expired token or shows an error dialog that finishes the activity when
 * cancelled.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.UserProfileRequest;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

public abstract class UserProfileSettingsActivity extends BaseSettingsActivity
{
    private final RequestExecutor openVideoService = new RequestExecutor();

    private UserProfileCallback      profileListener;
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (profileListener != null)
        {
            profileListener.detach();
            profileListener = null;
        }
    }

    protected abstract void bindProfile(UserProfileResponse response);

    protected final void onProfileLoaded(UserProfileResponse response)
    {
        // Responses that arrive while the activity is finishing are dropped.
        if(!isFinishing())
        {
            hideLoading();
            bindProfile(response);
        }
    }

    protected final void handleProfileError(OpenVideoResult error)
    {
        // An expired user token is recovered by signing in again instead of showing an error.
        // SignInRequiredListener then posts ProfileRefreshTask or ProfileFinishTask.
        if (OpenVideoErrorType.findByCode(error.getErrorCode()) == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN)
        {
        	SignInManager.signIn(this, new SignInRequiredListener(this));
        }
        else if(!isFinishing())
        {
            hideLoading();
            new ErrorDialogBuilder(this).setServerError(error).setCancelListener(new FinishOnCancelListener(this)).setPageEvent(PageViewEvent.MY_ACCOUNT_SETTINGS).build();
        }
    }

    protected final void loadProfile()
    {
        showLoading();
        if (profileListener == null)
        {
            // The callback is created once and reused by later loads until onDestroy clears it.
            profileListener = new UserProfileCallback(this, (byte) 0);
        }
        String token = SignInManager.getInstance().getAccessToken();
        openVideoService.execute(new UserProfileRequest(token), profileListener);
    }
}
