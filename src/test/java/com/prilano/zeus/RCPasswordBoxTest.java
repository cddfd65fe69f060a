/*
 * Builds an RCPasswordBox in a bare activity and types into its edit box. Any text makes the
 * strength view visible, and a two-letter password is rated with the rc_weak string.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCPasswordBoxTest {

	@Test
	public void typingShowsThePasswordStrength() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RCPasswordBox box = new RCPasswordBox(activity);
		View strengthView = box.findViewById(RCResource.getID(activity, "rc_password_strength_view"));
		TextView strengthText = (TextView) box.findViewById(RCResource.getID(activity, "rc_password_strength_text"));

		// setText alone, with no key events, is enough to update the strength display.
		box.getPasswordEditBox().setText("a");
		assertEquals(View.VISIBLE, strengthView.getVisibility());
		box.getPasswordEditBox().setText("ab");
		assertEquals(activity.getString(RCResource.getStringID(activity, "rc_weak")), strengthText.getText().toString());
	}
}
