/*
 * Tests TVXPermission on a plain AppCompatActivity under a bare Application. It works in the
 * permission groups LOCATION, PHONE and STORAGE and reports missing groups in that order.
 * requestPermissions asks, under request code 1000, for only the individual permissions not yet
 * granted. handleDenied shows a dialog fragment tagged TVX_DIALOG: its positive button asks again
 * and its negative one finishes the activity. Robolectric's shadow records the last request, and
 * sorted() lets the permission lists be compared in any order.
 */
package com.ixletor.rogers.raptv.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which runtime permissions are asked for, and the dialog shown when the user denied them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the checks read no application state
public class TVXPermissionTest
{
	/**
	 * Copying into a new list leaves the caller's varargs array unsorted, since Arrays.asList
	 * writes through to that array.
	 */
	private static List<String> sorted(final String... permissions)
	{
		final List<String> list = new ArrayList<String>(Arrays.asList(permissions));
		Collections.sort(list);
		return list;
	}

	private static List<String> lastRequested(final AppCompatActivity activity)
	{
		return sorted(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void aFreshInstallIsAskedForEveryGroupAndLaterOnlyForWhatIsMissing()
	{
		final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		final TVXPermission permission = new TVXPermission();
		assertTrue(permission.hasMissingPermissions(activity));
		assertEquals(Arrays.asList(TVXPermission.AndroidMPermission.LOCATION, TVXPermission.AndroidMPermission.PHONE,
				TVXPermission.AndroidMPermission.STORAGE), permission.getMissingPermissions(activity));
		permission.requestPermissions(activity);
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		// LOCATION asks for fine and coarse location, PHONE for phone state and STORAGE for
		// external storage writes, giving four permissions in all.
		assertEquals(sorted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), lastRequested(activity));

		// A group counts as granted only when all of its permissions are.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		assertEquals(Arrays.asList(TVXPermission.AndroidMPermission.LOCATION, TVXPermission.AndroidMPermission.STORAGE),
				permission.getMissingPermissions(activity));
		// Only coarse location and storage remain ungranted. The request lists those two
		// permissions, not the whole LOCATION group.
		permission.requestPermissions(activity);
		assertEquals(sorted(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				lastRequested(activity));
	}

	@Test
	public void afterEveryDenialTheUserCanAskAgainOrLeave()
	{
		final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		new TVXPermission().handleDenied(activity);
		// Idling lets the dialog fragment's commit run, so it can be found by its tag.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TVX_DIALOG")).getDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Nothing was granted in this test, so asking again requests all four permissions.
		assertEquals(4, lastRequested(activity).size());

		// A new TVXPermission instance shows the same dialog again, so a denial can be followed by
		// any number of asks.
		new TVXPermission().handleDenied(activity);
		ShadowLooper.idleMainLooper();
		dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TVX_DIALOG")).getDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The negative button finishes the activity the dialog was shown from.
		assertTrue(activity.isFinishing());
	}
}
