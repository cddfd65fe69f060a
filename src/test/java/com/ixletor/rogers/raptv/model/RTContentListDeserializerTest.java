/*
 * Feeds JSON through GsonResponseParser for RTContentList and checks which subclass comes out and
 * what class each item gets. A listType picks a generic list, items without a listType make a
 * channel detail, and a titleType makes a container detail. A failure body gives a reply that is
 * not a success. parse() writes JSON with single quotes for readability and swaps every one for a
 * double quote before encoding it as UTF-8. An empty HttpMessage stands for the response headers.
 */
package com.ixletor.rogers.raptv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ixletor.rogers.raptv.application.service.GsonResponseParser;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.http.HttpMessage;
import com.ixletor.rogers.raptv.modelactions.ChannelDetail;
import com.ixletor.rogers.raptv.modelactions.ContainerDetail;
import com.ixletor.rogers.raptv.modelactions.ListType;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The content-list reply picks its list type and each item's class from the JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class RTContentListDeserializerTest {

	private static RTContentList parse(final String json) {
		// Every apostrophe becomes a double quote, so test JSON cannot hold a literal apostrophe.
		return new GsonResponseParser<RTContentList>(RTContentList.class).parse(new HttpMessage(),
				json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void genericListTypesEachItem() {
		// Eleven entries go in but eight come out, in order. Movie with a soaId gives an asset
		// movie and without one a container movie. Show gives a container show, episode an asset
		// episode, clip an asset clip and channel a container channel. Live with a non-empty
		// contextPath gives a container live show and live with an empty one an asset live. The
		// live=false entry, the null and the unknown type give nothing.
		final RTContentList list = parse("{'listType':'GENERIC_LIST','pageNumber':2,'pageSize':30,'totalElements':37,"
				+ "'lastPage':true,'contentList':[{'type':'movie','soaId':'a1'},{'type':'movie'},{'type':'show'},"
				+ "{'type':'episode','soaId':'a2'},{'type':'clip'},{'type':'channel'},"
				+ "{'live':true,'contextPath':'hockey'},{'live':true,'contextPath':''},{'live':false},null,{'type':'radio'}]}");
		assertEquals(ListType.GENERIC_LIST, list.getListType());
		// The page number is read as a boxed Integer.
		assertEquals(Integer.valueOf(2), list.getPageNumber());
		assertTrue(list.isLastPage());
		final List<BaseContent> items = list.getContentList();
		final ContentType[] expected = { ContentType.ASSET_MOVIE, ContentType.CONTAINER_MOVIE,
				ContentType.CONTAINER_SHOW, ContentType.ASSET_EPISODE, ContentType.ASSET_CLIP,
				ContentType.CONTAINER_CHANNEL, ContentType.CONTAINER_LIVE_SHOW, ContentType.ASSET_LIVE };
		assertEquals(expected.length, items.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], items.get(i).getContentType());
		}
		assertTrue(items.get(0) instanceof AssetMovie);
		assertTrue(items.get(1) instanceof ContainerMovie);
	}

	@Test
	public void withoutListTypeItemsMakeAChannelDetail() {
		// With no listType, the items array becomes the channel detail's content list, and the
		// name is read alongside it.
		final ChannelDetail channel = (ChannelDetail) parse("{'name':'City','channelBrandImageUrl':'/b.png',"
				+ "'items':[{'type':'show'}]}");
		assertEquals(ListType.CHANNEL_DETAIL, channel.getListType());
		assertEquals("City", channel.getName());
		assertEquals(1, channel.getContentList().size());
	}

	@Test
	public void containerDetailReadsTitleHighlightAndRelated() {
		// titleType selects a container detail. Each contentPayload group becomes one
		// related-content entry holding its items.
		final ContainerDetail detail = (ContainerDetail) parse("{'titleType':'tv_show',"
				+ "'titleItem':{'type':'tv_show','titleId':'t-200','title':'Northern Nights'},"
				+ "'highlightedItem':{'type':'episode','soaId':'a-200-1'},"
				+ "'contentPayload':[{'name':'Episodes','items':[{'type':'episode','soaId':'a-200-1'},"
				+ "{'type':'episode','soaId':'a-200-2'}]}]}");
		assertEquals(ListType.COINTAINER_DETAIL, detail.getListType());
		assertEquals(TitleItem.TitleType.TITLE_TV_SHOW, detail.getTitleItem().getTitleType());
		assertEquals(ContentType.ASSET_EPISODE, detail.getHighlightedItem().getContentType());
		assertEquals(2, detail.getRelatedContent().get(0).getItems().size());
	}

	@Test
	public void containerErrorIsAFailedReply() {
		// A body with success false keeps the error code, and no list type is needed for it to
		// parse.
		final RTContentList error = parse("{'success':false,'errorCode':'content.no.longer.available'}");
		assertFalse(error.isSuccess());
		assertEquals("content.no.longer.available", error.getErrorCode());
	}
}
