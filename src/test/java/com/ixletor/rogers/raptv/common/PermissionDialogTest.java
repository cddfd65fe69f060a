/*
 * Calls requestRuntimePermissions on HiddenOptionsActivity and answers its dialog. The positive
 * button makes the activity request all missing permissions at once, and the negative button
 * finishes it. No permissions are granted in these tests, so every group counts as missing and the
 * dialog names them all.
 */
package com.ixletor.rogers.raptv.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.rodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runtime-permission dialog of the common activities, and what follows the user's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest
{
	/**
	 * The four permissions the single request must cover, compared sorted since the order of the
	 * request is not checked.
	 */
	private static final String[] ALL = {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Copies before sorting, because sorting the list from Arrays.asList would reorder the
	 * caller's array, such as ALL or the request's own permissions.
	 */
	private static List<String> sorted(final String... permissions)
	{
		final List<String> list = new ArrayList<String>(Arrays.asList(permissions));
		Collections.sort(list);
		return list;
	}

	@Test
	public void allowAsksForTheMissingPermissions()
	{
		final HiddenOptionsActivity activity = Robolectric.buildActivity(HiddenOptionsActivity.class).setup().get();
		activity.requestRuntimePermissions();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message names each missing group.
		final String message = ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
		// Only the storage line of the message is checked; the message is passed as the assertion
		// text so a failure shows it in full.
		assertTrue(message, message.contains(activity.getString(R.string.tvx_request_runtime_permission_storage_info)));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the work posted by the click run before the request is read.
		ShadowLooper.idleMainLooper();

		final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull(request);
		// The request must carry code 1000 and exactly the four permissions in ALL.
		assertEquals(1000, request.requestCode);
		assertEquals(sorted(ALL), sorted(request.requestedPermissions));
		// A positive answer does not recreate the activity from the dismiss listener.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitFinishesTheActivity()
	{
		final HiddenOptionsActivity activity = Robolectric.buildActivity(HiddenOptionsActivity.class).setup().get();
		activity.requestRuntimePermissions();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets the negative button's work run, after which the activity is
		// finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
