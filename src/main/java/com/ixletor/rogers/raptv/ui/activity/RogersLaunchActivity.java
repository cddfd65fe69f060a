package com.ixletor.rogers.raptv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.CommonActivity;
import com.ixletor.rogers.raptv.common.TaskRestarter;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * The splash screen activity. This activity detects the existence of the old
 * On Demand app and requests that it be removed.
 */
public class RogersLaunchActivity extends CommonActivity {

  /** The flag indicating if the activity has been paused. */
  private boolean paused;

  /** The background drawable. */
  private BitmapDrawable background;

  /** The flag indicating if we have been through this activity before */
  private boolean redirected = false;

  /**
   * Called on activity creation.
   * 
   * @param savedInstanceState
   *          the Android standard activity state bundle
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLogger.debug();

    // If
    // 1. This Activity is not the root of the task
    // 2. We haven't already been redirected
    // 3. The top Activity could be restarted
    // Then
    // finish this Activity
    Intent intent = getIntent();
    // The task-root test and the "redirect" extra keep the splash from bouncing back to the top
    // activity more than once. A restart that fails falls through to showing the splash.
    if ((!isTaskRoot()) && !intent.hasExtra("redirect")
        && TaskRestarter.restartTopActivity(this)) {
      finish();
    } else {
      // Orientation is locked per device class before the layout is set.
      if (getResources().getBoolean(R.bool.is_tablet)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      setContentView(R.layout.splash_screen);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Both dialogs are not cancelable, so the user must choose one of the two buttons.
    if (!isPackageInstalled("com.Rogers.OnDemand")) {
      // There isn't a previous version installed. Offer the application update.
      if (isNotFinishing()) {
        String message = getString(R.string.rogers_force_update_msg);
        final String url = getString(R.string.rogers_force_update_url);
        
        new ErrorDialogBuilder(this)
          .setMessage(message)
          .setNegativeLabel(R.string.button_cancel).setCancelListener(new LaunchCancelListener(this))
          .setPositiveButton(R.string.dialog_get_new_version_button, new ExternalLinkListener(this, url))
          .setNotCancelable().build();
      }
      
    } else {
      // Display a dialog asking to remove the old version.
      if (isNotFinishing()) {
        String message = getString(R.string.rogers_uninstall_old_version_msg);
        
        new ErrorDialogBuilder(this)
          .setMessage(message)
          .setNegativeLabel(R.string.button_cancel).setCancelListener(new LaunchDialogCancelListener(this))
          .setPositiveButton(R.string.dialog_uninstall_this_button, new LaunchInstallClickListener(this, this))
          .setNotCancelable().build();
      }
    }
  }
  
  @Override
  protected void onResume() {
    AppLogger.debug();

    super.onResume();
    paused = false;
  }

  @Override
  protected void onPause() {
    AppLogger.debug();

    super.onPause();
    paused = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    View content = findViewById(R.id.content);
    if (content != null) {
      // The background is cleared so the drawable is not kept alive by the view after destroy.
      content.setBackgroundDrawable(null);
    }

    background = null;
  }

  /**
   * Determines if the activity is not finishing or not.
   *
   * @return <code>true</code> if the activity is not finishing;
   *         <code>false</code> otherwise
   */
  private boolean isNotFinishing() {
    return !isFinishing();
  }

  /** {@inheritDoc} */
  @Override
  protected final PageViewEvent getPageViewEvent() {
    return PageViewEvent.SPLASH_SCREEN;
  }

  /**
   * Checks if the specified package is already installed on this device.
   * 
   * @param packageName
   *          the name of the package to check
   * 
   * @return <code>true</code> if the package is already installed;
   *         <code>false</code> otherwise.
   */
  private boolean isPackageInstalled(String packageName) {
    PackageInfo applicationInfo = null;
    try {
      // Flags 0 ask only for the basic package info; the only use is whether the package exists.
      applicationInfo = getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      // Did not find the package.
      applicationInfo = null;
      new StringBuilder("Cannot obtain the package info for the package '").append(packageName).append("'.");
      AppLogger.warn();
    }

    return (applicationInfo != null);
  }

  /**
   * Uninstalls the specified package.
   * 
   * @param activity
   *          the activity used to start the uninstall task; must not be null
   * @param packageName
   *          the name of the package to uninstall; must not be null
   */
  public static void uninstallPackage(Activity activity, String packageName) {
    // A "package:" URI with ACTION_DELETE asks the system to start its uninstall flow for that
    // package; the removal itself is left to the user.
    Uri packageURI = Uri.parse("package:" + packageName);
    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
    activity.startActivity(uninstallIntent);
  }

}
