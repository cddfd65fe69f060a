/*
 * Builds a one-row SuggestionCursor from a movie and turns the row back into content with
 * SearchContentProvider.cursorToContent. It checks that title id, title and SOA type come back,
 * and that an SOA id never set comes back null.
 */
package com.ixletor.rogers.raptv.application.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.model.AssetMovie;
import com.ixletor.rogers.raptv.model.BaseContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A search suggestion's row turns back into the content it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

	@Test
	public void suggestionRowKeepsTypeAndId() {
		final AssetMovie movie = new AssetMovie();
		movie.setTitleId("t-100");
		movie.setTitle("The Long Road");
		movie.setContentType(ContentType.ASSET_MOVIE);
		movie.setSoaType("vod");
		// The list holds a single movie, so the cursor has exactly one row.
		final SuggestionCursor cursor = new SuggestionCursor(Collections.<BaseContent> singletonList(movie), "none");
		// A cursor starts before its first row, so it must be moved to row 0 before
		// cursorToContent reads it.
		cursor.moveToFirst();

		final BaseContent content = SearchContentProvider.cursorToContent(cursor);
		assertEquals("t-100", content.getTitleId());
		assertEquals("The Long Road", content.getTitle());
		assertEquals("vod", content.getSoaType());
		// The movie never had an SOA id set, so none should appear from the row.
		assertNull(content.getSoaId());
	}
}
