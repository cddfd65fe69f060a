package com.ixletor.vstb.cache3;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The library's settings store when its database cannot be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

	@Test
	public void aValueSetWhileTheDatabaseCannotOpenIsNotStored() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceStore store = PreferenceStore.getInstance(app);
		// a directory where the database file belongs
		File database = app.getDatabasePath("vstb_settings.db");
		database.delete();
		database.mkdirs();
		try {
			assertFalse(store.putValue("k", "v"));
		} finally {
			database.delete();
		}
	}
}
