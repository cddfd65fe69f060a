/*
 * Handles a launch dialog button: it cancels the dialog, then asks RogersLaunchActivity to
 * uninstall the package named in the call, using the given activity as the context.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class LaunchInstallClickListener implements DialogInterface.OnClickListener
{
    final RogersLaunchActivity launchActivity;
    final Activity activity;

    LaunchInstallClickListener(RogersLaunchActivity launchActivity, Activity activity)
    {
        this.launchActivity = launchActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        RogersLaunchActivity.uninstallPackage(activity, "com.ixletor.rodo");
    }
}
