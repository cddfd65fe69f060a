/*
 * Runs the app's list, search and detail requests against the back end that BackendRule provides,
 * and checks the lists and details they yield. The page helper sets a request's page index and
 * runs it through BackendRule.run. The tests then read the response or failure field of the result
 * it returns.
 */
package com.ixletor.rogers.raptv.application.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.TitleItem;
import com.ixletor.rogers.raptv.modelactions.ContainerDetail;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The content lists, search and title detail through the app's request classes against the back
 * end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {

	/**
	 * JUnit applies this rule around every test method, so each test talks to the back end the
	 * rule provides.
	 */
	@Rule
	public final BackendRule backend = new BackendRule();

	/**
	 * The page index is zero-based: in the movies test, index 1 comes back as page number 2.
	 */
	private static RTContentList page(final BaseListRequest request, final int index) throws InterruptedException {
		request.setPageIndex(index);
		return BackendRule.run(request).response;
	}

	/**
	 * Collects the titles in list order; the search test checks them by membership rather than by
	 * position.
	 */
	private static List<String> titles(final RTContentList list) {
		final List<String> titles = new ArrayList<String>();
		for (final BaseContent content : list.getContentList()) {
			titles.add(content.getTitle());
		}
		return titles;
	}

	@Test
	public void featuredContent() throws InterruptedException {
		final FeaturedContentRequest request = new FeaturedContentRequest(RuntimeEnvironment.getApplication());
		final RTContentList featured = page(request, 0);
		assertEquals(3, featured.getContentList().size());
		assertEquals(ContentType.ASSET_MOVIE, featured.getContentList().get(0).getContentType());
		assertEquals(ContentType.CONTAINER_SHOW, featured.getContentList().get(2).getContentType());
		// The same request sent again answers its new listener with the new list.
		assertEquals(3, page(request, 0).getContentList().size());
	}

	@Test
	public void moviesPageAndFilterByGenre() throws InterruptedException {
		// All four movies fit on the first page, so that page is flagged as the last and the next
		// one is empty.
		final RTContentList first = page(new MovieListRequest(), 0);
		assertEquals(4, first.getContentList().size());
		assertTrue(first.isLastPage());
		final RTContentList second = page(new MovieListRequest(), 1);
		assertEquals(Integer.valueOf(2), second.getPageNumber());
		assertEquals(0, second.getContentList().size());

		// g-drama is a genre id: two of the four movies match, and the second of them is checked
		// by its title.
		final RTContentList drama = page(new MovieListRequest("g-drama"), 0);
		assertEquals(2, drama.getContentList().size());
		assertEquals("Harbour Lights", drama.getContentList().get(1).getTitle());
	}

	@Test
	public void tvShowsList() throws InterruptedException {
		final RTContentList shows = page(new TvShowsListRequest(), 0);
		assertEquals(2, shows.getContentList().size());
		assertEquals(ContentType.CONTAINER_SHOW, shows.getContentList().get(0).getContentType());
	}

	@Test
	public void liveListAndItsShows() throws InterruptedException {
		// The live list mixes a live asset and a live show container. The string constructor, as
		// with hockey, narrows the list to two items.
		final RTContentList live = page(new LiveListRequest(RuntimeEnvironment.getApplication()), 0);
		assertEquals(ContentType.ASSET_LIVE, live.getContentList().get(0).getContentType());
		assertEquals(ContentType.CONTAINER_LIVE_SHOW, live.getContentList().get(1).getContentType());

		final RTContentList games = page(new LiveListRequest("hockey"), 0);
		assertEquals(2, games.getContentList().size());
	}

	@Test
	public void searchFiltersByText() throws InterruptedException {
		// The query road matches Road in both titles, so the matching ignores case. A word found
		// in no title gives an empty list rather than a failure.
		final RTContentList found = page(new SearchVodRequest("road"), 0);
		final List<String> titles = titles(found);
		assertEquals(2, titles.size());
		assertTrue(titles.contains("The Long Road"));
		assertTrue(titles.contains("The Road Home"));
		assertEquals(0, page(new SearchVodRequest("zebra"), 0).getContentList().size());
	}

	@Test
	public void titleDetailLooksUpTheId() throws InterruptedException {
		final TitleItem title = new TitleItem();
		title.setTitleId("t-200");
		// A title detail arrives as a ContainerDetail, and its first related group holds two
		// items.
		final ContainerDetail detail = (ContainerDetail) BackendRule.run(new TitleDetailRequest(title)).response;
		assertEquals("Northern Nights", detail.getTitleItem().getTitle());
		assertEquals(2, detail.getRelatedContent().get(0).getItems().size());

		// An unknown title id ends in a failure whose server response reports no success.
		title.setTitleId("t-999");
		assertFalse(BackendRule.run(new TitleDetailRequest(title)).failure.getResponse().isSuccess());
	}
}
