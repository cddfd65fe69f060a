/*
 * Checks that a caption view built on the Robolectric application context keeps the base text
 * colour set on it and returns the text it was given.
 */
package com.lanlaza.nexplayerengine;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The caption view loads although its encoded tag is empty, and draws its caption text.
 */
@RunWith(RobolectricTestRunner.class)
public class NexCaptionWebVTTTextViewTest {

	@Test
	public void loadsWithAnEmptyTagAndKeepsItsBaseColour() {
		NexCaptionWebVTTTextView view = new NexCaptionWebVTTTextView(RuntimeEnvironment.getApplication());
		view.setBaseTextColor(Color.YELLOW);
		view.setText("caption");

		// The base colour is set before the text, so this checks that setting text afterwards
		// leaves getCurrentTextColor at that colour.
		assertEquals(Color.YELLOW, view.getCurrentTextColor());
		assertEquals("caption", view.getText().toString());
	}
}
