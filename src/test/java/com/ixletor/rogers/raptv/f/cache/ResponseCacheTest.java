/*
 * Exercises the singleton ResponseCache, keyed by URL, and CacheEntry.isExpired. isExpired weighs
 * the stored response's Cache-Control and received time against the Cache-Control of a request.
 * headers() builds a minimal 200 response, used both as a stored entry's headers and as a request.
 * The cache is one shared instance, so an entry put by one test stays until removed.
 */
package com.ixletor.rogers.raptv.f.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.ixletor.rogers.raptv.http.HttpMessage;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cached replies are kept under their full URL and go stale by the response's and the request's
 * cache rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {

	/**
	 * A null cacheControl leaves the header out entirely, which is how the no-rule case is built.
	 */
	private static HttpMessage headers(final String cacheControl, final long receivedAt) {
		final HttpMessage message = new HttpMessage();
		message.setStatusLine("HTTP/1.1 200 OK");
		if (cacheControl != null) {
			message.addHeader("Cache-Control", cacheControl);
		}
		// The entry's age is the current time minus this value.
		message.addHeader("X-Android-Received-Time", String.valueOf(receivedAt));
		return message;
	}

	@Test
	public void entryIsServedUntilRemoved() {
		final String url = "http://127.0.0.1:18080/vod/MovieList.action?pageNumber=1&pageSize=30";
		final CacheEntry entry = new CacheEntry();
		entry.setUrl(url);
		entry.setHeaders(headers("max-age=600", System.currentTimeMillis()));
		entry.setContent(new byte[] { 1, 2, 3 });
		ResponseCache.getInstance().put(entry);

		assertArrayEquals(new byte[] { 1, 2, 3 }, ResponseCache.getInstance().get(url).getBody());
		// A URL that differs only by an extra query parameter is a separate key and misses.
		assertNull(ResponseCache.getInstance().get(url + "&genreId=g-drama"));
		ResponseCache.getInstance().remove(url);
		assertNull(ResponseCache.getInstance().get(url));
	}

	@Test
	public void freshnessFollowsMaxAge() {
		final long now = System.currentTimeMillis();
		final CacheEntry entry = new CacheEntry();
		// The entry is 60 s old with max-age 600, so it is fresh for a bare request. A request
		// with max-age=30 caps the age at 30 s, and 60 > 30, so it is expired. min-fresh=599 needs
		// 599 s of life left, but only 540 remain, so it is expired too.
		entry.setHeaders(headers("max-age=600", now - 60000));
		assertFalse(entry.isExpired(new HttpMessage()));
		assertTrue(entry.isExpired(headers("max-age=30", now)));
		assertTrue(entry.isExpired(headers("min-fresh=599", now)));

		final CacheEntry old = new CacheEntry();
		// At 700 s against max-age 600 the entry is 100 s stale. max-stale=200 accepts up to 200 s
		// past expiry, so the request still takes it.
		old.setHeaders(headers("max-age=600", now - 700000));
		assertTrue(old.isExpired(new HttpMessage()));
		assertFalse(old.isExpired(headers("max-stale=200", now)));

		final CacheEntry noRule = new CacheEntry();
		// With no Cache-Control at all, the entry has no freshness lifetime and counts as expired.
		noRule.setHeaders(headers(null, now));
		assertTrue(noRule.isExpired(new HttpMessage()));
	}

	@Test
	public void unterminatedQuotedValueIsReadAtOnce() throws InterruptedException {
		final CacheEntry entry = new CacheEntry();
		// Parsed on a thread of its own, so a parse that does not end fails the test instead of
		// hanging the run.
		final Thread parse = new Thread(() -> entry.setHeaders(headers("max-age=600, private=\"" + StringUtils.repeat('a', 40),
				System.currentTimeMillis())));
		// A daemon thread cannot keep the JVM alive if the parse never returns.
		parse.setDaemon(true);
		parse.start();
		parse.join(5000);
		assertFalse(parse.isAlive());
		// The max-age=600 before the unterminated quoted value is still applied, so the entry
		// reads as fresh.
		assertFalse(entry.isExpired(new HttpMessage()));
	}
}
