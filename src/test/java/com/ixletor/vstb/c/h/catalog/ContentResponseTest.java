package com.ixletor.vstb.c.h.catalog;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server response as the SDK's requests hand it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentResponseTest {

	@Test
	public void aBodyThatIsNotJsonHasNoLabel() {
		assertNull(new ContentResponse(null, "<html>busy</html>", 0).getLabel());
	}
}
