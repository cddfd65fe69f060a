/*
 * Checks the hidden options screen's mock location. With Play services and Maps registered in the
 * shadow package manager, the select button starts MockLocationProviderActivity. A long press on
 * its map plus the dialog's negative button stores the location in LocationProvider and closes the
 * map, and the options screen shows the coordinates once resumed. Clearing empties both the stored
 * location and the fields, and without those packages the map screen shows a dialog whose positive
 * button closes it. clearMock resets the LocationProvider singleton after each test, since it
 * outlives the activities.
 */
package com.ixletor.rogers.raptv.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.location.LocationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hidden options: picking a mock location on the map, and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
public class MockLocationTest
{
	@After
	public void clearMock()
	{
		LocationProvider.getInstance().setMockLocation(null);
	}

	/**
	 * Registers a package with the same name in PackageInfo and ApplicationInfo, so the activity
	 * finds it installed.
	 */
	private static void install(final String packageName)
	{
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void longPressOnTheMapSetsTheMockLocation()
	{
		install("com.google.android.gms");
		install("com.google.android.apps.maps");
		// setup runs the activity through create, start and resume, so its views are ready to be
		// clicked.
		final ActivityController<HiddenOptionsActivity> controller = Robolectric.buildActivity(HiddenOptionsActivity.class).setup();
		final HiddenOptionsActivity options = controller.get();
		options.findViewById(R.id.select_mock_location).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric records the started intent rather than launching the activity, so the map
		// screen is built by hand from that intent.
		final Intent started = shadowOf(options).getNextStartedActivity();
		assertEquals(MockLocationProviderActivity.class.getName(), started.getComponent().getClassName());

		final MockLocationProviderActivity map = Robolectric.buildActivity(MockLocationProviderActivity.class, started).setup().get();
		final MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
		// With no current location the camera starts on the fallback place.
		assertEquals(43.652527, fragment.getMap().getCameraPosition().target.latitude, 1e-9);
		// The long press picks the point the camera is on, so the stored longitude and the
		// latitude shown later both match the camera's starting place.
		fragment.getView().performLongClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// After the negative button the map activity is finishing and LocationProvider holds the
		// new location.
		assertTrue(map.isFinishing());
		assertEquals(-79.381961, LocationProvider.getInstance().getMockLocation().getLongitude(), 1e-9);
		// Back on the options screen, the new location shows.
		controller.pause().resume();
		// Pausing and resuming the options screen refreshes its fields, which show the latitude as
		// plain text.
		assertEquals("43.652527", ((TextView) options.findViewById(R.id.mock_location_latitude)).getText().toString());

		// Clearing sets the mock location to null and empties the longitude field.
		options.findViewById(R.id.clear_mock_location).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(LocationProvider.getInstance().getMockLocation());
		assertEquals("", ((TextView) options.findViewById(R.id.mock_location_longitude)).getText().toString());
	}

	@Test
	public void withoutPlayServicesTheMapScreenCloses()
	{
		// No packages are registered in this test, so setup already ends with the dialog showing.
		final MockLocationProviderActivity map = Robolectric.buildActivity(MockLocationProviderActivity.class).setup().get();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(map.isFinishing());
	}
}
