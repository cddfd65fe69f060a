/*
 * Installs an RCSuperMenu in a plain activity, with a listener that gives one app section of one
 * row and records every selection. The test opens the menu and clicks rows found by their text in
 * the decor view. It then checks which callbacks fired and when the menu closes.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The super menu installed in an activity: opening it and choosing items.
 */
@RunWith(RobolectricTestRunner.class)
public class RCSuperMenuTest {

	/**
	 * Selections in order: default items as their RCMenuItemType name, app rows as "app
	 * section/row".
	 */
	private final List<String> mSelected = new ArrayList<String>();

	/**
	 * One section with one "Live TV" row, signed out, and every default item enabled except
	 * Notification.
	 */
	private final RCSuperMenuListener mListener = new RCSuperMenuListener() {
		public int getNumberOfSectionInSuperMenu() { return 1; }
		public boolean isSectionHeaderVisible(RCMenuSectionType sectionType) { return true; }
		public String getSectionHeaderTitle(int section) { return "My app"; }
		public String getSignInUserTitle() { return "viewer@example.com"; }
		public int getNumberOfRowsInSectionInSuperMenu(int nSection) { return 1; }
		public RCSuperMenuItem getSuperMenuItem(int nSection, int nRow) { return new RCSuperMenuItem("Live TV"); }
		public boolean isSignedIn() { return false; }
		public boolean onDefaultSuperMenuItemEnabled(RCMenuItemType type) { return type != RCMenuItemType.Notification; }
		public void onDefaultSuperMenuItemSelected(RCMenuItemType type) { mSelected.add(type.name()); }
		public void onAppSuperMenuItemSelected(int nSection, int nRow) { mSelected.add("app " + nSection + "/" + nRow); }
		public boolean isPublicUriEnabled() { return false; }
	};

	// the clickable menu row whose text is the given one
	private static View row(View v, String text) {
		// Depth-first search; a matching label gives its parent, and null comes back when no
		// TextView anywhere has exactly this text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (View) v.getParent();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = row(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void opensAndChoosesItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RCSuperMenu menu = new RCSuperMenu(activity, mListener);
		// installSuperMenu places the menu's views in the activity's window, which is why rows are
		// searched from the decor view.
		menu.installSuperMenu(activity);
		View decor = activity.getWindow().getDecorView();

		assertFalse(menu.isOpened());
		menu.open();
		assertTrue(menu.isOpened());
		row(decor, "Live TV").performClick();
		// An app row reports "app 0/0" and leaves the menu open.
		assertTrue(menu.isOpened());

		row(decor, activity.getString(RCResource.getStringID(activity, "rc_supermenu_help"))).performClick();
		// Help is a default item, so its selection is recorded as its enum name.
		assertEquals("[app 0/0, Help]", mSelected.toString());
		// a default item closes the menu; a closed menu's items do nothing
		assertFalse(menu.isOpened());
		// About is clicked after the menu closed, so mSelected must still hold only the two
		// earlier entries.
		row(decor, activity.getString(RCResource.getStringID(activity, "rc_supermenu_about"))).performClick();
		assertEquals(2, mSelected.size());
	}
}
