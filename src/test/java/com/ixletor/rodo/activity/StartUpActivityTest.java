/*
 * Checks the start-up path from the launcher. The package's launch intent must name
 * StartUpActivity, which must then start the splash activity. After the splash runs its posted
 * work, the latest alert dialog must be showing. One test expects that dialog to offer a new
 * version; the other installs a package with the old app's name first and expects a request to
 * remove it instead.
 */
package com.ixletor.rodo.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.ui.activity.RogersLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private AlertDialog launch()
	{
		// The launcher activity comes from the package manager, as on a device, so a change in the
		// manifest's launcher entry fails the assertion below.
		final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartUpActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(StartUpActivity.class, launcher).setup();
		// Takes the intent that StartUpActivity started while its setup ran; the test requires
		// that it names the splash activity.
		final Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(RogersLaunchActivity.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(RogersLaunchActivity.class, splash).setup();
		// The dialog appears only after work the splash posted to the main looper has run.
		ShadowLooper.idleMainLooper();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void launcherLeadsToTheSplashOfferingTheNewVersion()
	{
		final AlertDialog dialog = launch();
		// With no old package installed, the dialog asks for the new version and offers a cancel
		// button.
		assertEquals(app.getString(R.string.rogers_force_update_msg), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.dialog_get_new_version_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.button_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void splashAsksToRemoveTheOldAppWhenItIsInstalled()
	{
		final PackageInfo old = new PackageInfo();
		old.packageName = "com.Rogers.OnDemand";
		// Registers the package with the shadow package manager before launch, so the splash finds
		// it when it checks what is installed.
		shadowOf(app.getPackageManager()).installPackage(old);
		final AlertDialog dialog = launch();
		assertEquals(app.getString(R.string.rogers_uninstall_old_version_msg), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.dialog_uninstall_this_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
