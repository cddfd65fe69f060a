/*
 * Reports the outcome of a sign-in started after an expired user token. Success posts
 * ProfileRefreshTask to the activity's UI thread, and failure posts ProfileFinishTask there.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

final class SignInRequiredListener implements LoginListener2
{
    final UserProfileSettingsActivity activity;

    SignInRequiredListener(UserProfileSettingsActivity activity) { this.activity = activity; }

    @Override
	public final void onSuccess()
	{
		activity.runOnUiThread(new ProfileRefreshTask(this));
    }

	@Override
    public final void onFailure()
	{
		activity.runOnUiThread(new ProfileFinishTask(this));
	}
}
