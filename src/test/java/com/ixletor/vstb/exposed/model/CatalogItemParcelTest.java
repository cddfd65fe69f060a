/*
 * Writes a CategoryItem and a ContentItem into Parcels and reads them back through each class's
 * CREATOR. It checks that the auto-download and notification flags and the content GUID survive
 * the round trip.
 */
package com.ixletor.vstb.exposed.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Catalog items handed on in a Parcel, as between activities or services, come back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogItemParcelTest {

	@Test
	public void categoryAndContentItemsKeepTheirSettingsAndGuid() {
		CategoryItem category = new CategoryItem();
		category.setAutoDownload(true);
		category.setNotification(true);
		Parcel parcel = Parcel.obtain();
		category.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
		// before createFromParcel reads it.
		parcel.setDataPosition(0);
		CategoryItem restoredCategory = CategoryItem.CREATOR.createFromParcel(parcel);
		assertTrue(restoredCategory.isAutoDownloadEnabled());
		assertTrue(restoredCategory.isNotificationEnabled());

		ContentItem content = new ContentItem("m-100", "/movies");
		content.setGuid("guid-100");
		// A fresh Parcel for the content item makes its read start at its own data rather than
		// after the category's.
		parcel = Parcel.obtain();
		content.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("guid-100", ContentItem.CREATOR.createFromParcel(parcel).getGuid());
	}
}
