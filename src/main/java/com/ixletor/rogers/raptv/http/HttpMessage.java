/*
 * Models an HTTP response head: a status line split into code and reason, an ordered header list,
 * and parsed Cache-Control and Content-Type values that are updated as headers are added. Headers
 * live in one flat list of name/value pairs, and a lookup by name scans from the end so the latest
 * duplicate wins. Helpers turn header values into dates, clamped numbers and a cacheability
 * verdict.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.f.network.HttpDateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HttpMessage {

	private String statusLine;
	private int statusCode;
	private String reasonPhrase;
	private CacheControl cacheControl;
	private ContentType2 contentType;

	/**
	 * Flat pair list: the name of header i is at index 2i and its value at 2i+1.
	 */
	private final List<String> headers = new ArrayList<String>();

	public final String getStatusLine() {
		return statusLine;
	}

	public final void setStatusLine(final String statusLine) {
		if (StringUtils.isEmpty(statusLine)) {
			throw new IllegalArgumentException(
					"statusLine parameter can't be empty");
		}
		// The trimmed line is stored, but the parsing below reads the argument as given. For
		// "HTTP/1.1 200 OK" the first space is at 8, so the code is chars 9 to 12, giving 200, and
		// the reason "OK" starts at 13. A non-numeric code makes parseInt throw
		// NumberFormatException.
		this.statusLine = statusLine.trim();

		// e.g. HTTP/1.x 200 OK
		if (statusLine != null && statusLine.startsWith("HTTP/")) {
			int idx = statusLine.indexOf(" ");
			if (idx != -1) {
				final int s = idx + 1;
				final int e = s + 3;
				if (e > statusLine.length()) {
					idx = statusLine.length();
				} else {
					idx = e;
				}

				statusCode = Integer.parseInt(statusLine.substring(s, idx));

				// For "HTTP/1.1 404" nothing follows the code, so reasonPhrase keeps its earlier
				// value.
				if (idx + 1 <= statusLine.length()) {
					reasonPhrase = statusLine.substring(idx + 1);
				}
			}
		}
	}

	public final void addHeaderLine(final String headerLine) {
		// Splits at the first colon, so "Host: a:80" gives name "Host" and value "a:80" once
		// addHeader trims it. A line with no colon is stored under an empty name, and the name is
		// never trimmed.
		final int idx = headerLine.indexOf(":");
		if (idx == -1) {
			addHeader("", headerLine);
		} else {
			addHeader(headerLine.substring(0, idx), headerLine.substring(idx + 1));
		}
	}

	public final void addHeader(final String name, final String value) {
		if (name == null) {
			throw new IllegalArgumentException("name parameter can't be null");
		}
		// A null value is dropped entirely. Both special headers match case-insensitively and are
		// parsed from the untrimmed value; a later header of either kind replaces the earlier
		// parse.
		if (value != null) {
			headers.add(name);
			headers.add(value.trim());

			if (name.equalsIgnoreCase("Cache-Control")) {
				cacheControl = CacheControl.parse(value);
			} else if (name.equalsIgnoreCase("Content-type")) {
				contentType = ContentType2.parse(value);
			}
		}
	}

	public final int getHeaderCount() {
		return headers.size() / 2;
	}

	public final String getHeaderName(final int index) {
		final int idx = index * 2;
		if (idx < 0 || idx >= headers.size()) {
			return null;
		}
		return headers.get(idx);
	}

	public final String getHeaderValue(final int index) {
		final int idx = index * 2 + 1;
		if (idx < 0 || idx >= headers.size()) {
			return null;
		}
		return headers.get(idx);
	}

	public final String getHeader(final String name) {
		// Scans pairs from the last one back, so with duplicate names the most recently added
		// value wins. The name must not be null.
		for (int i = headers.size() - 2; i >= 0; i -= 2) {
			if (name.equalsIgnoreCase(headers.get(i))) {
				return headers.get(i + 1);
			}
		}
		return null;
	}

	public final CacheControl getCacheControl() {
		return cacheControl;
	}

	public final ContentType2 getContentType() {
		return contentType;
	}

	public final boolean isCacheable() {
		if (cacheControl != null) {
			final boolean sharedCache =
					!StringUtils.isEmpty(getHeader("Authorization"));
			// An Authorization header blocks caching unless the response is public,
			// must-revalidate, or has a shared max age other than -1. no-store or no-cache blocks
			// caching in every case.
			if (sharedCache && !cacheControl.getPublic() &&
					!cacheControl.getMustRevalidate() &&
					cacheControl.getSharedMaxAge() == -1) {
				return false;
			} else if (cacheControl.getNoStore() || cacheControl.getNoCache()) {
				return false;
			}
		}
		// A response without a Cache-Control header counts as cacheable.
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder strBuf = new StringBuilder();
		strBuf.append(statusLine).append("\r\n");
		for (int i = 0; i < headers.size(); i += 2) {
			strBuf.append(headers.get(i)).append(": ").append(headers.get(i + 1)).append("\r\n");
		}
		strBuf.append("\r\n");
		return strBuf.toString();
	}

	/**
	 * Clamps to 0..Integer.MAX_VALUE: "9999999999" gives 2147483647 and "-5" gives 0. Null or
	 * non-numeric text gives -1.
	 */
	public static int parseDeltaSeconds(final String s) {
		try {
			final long max = Integer.MAX_VALUE;
			long value = Long.parseLong(s);
			if (value > max) {
				value = max;
			} else if (value < 0) {
				value = 0;
			}
			return (int)value;
		} catch (final NumberFormatException e) {
			return -1;
		}
	}

	public final Date getDate(final String name) {
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException(
					"name parameter can't be empty");
		}
		final Date result;
		final String value = getHeader(name);
		if (StringUtils.isEmpty(value)) {
			result = null;
		} else {
			result = HttpDateParser.parse(value);
		}
		return result;
	}

	public final long getLongHeader(final String name) {
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException(
					"name parameter can't be empty");
		}
		// -1 means missing or not a number. Any parsed value at or below zero is returned as 0.
		long result = -1l;
		final String value = getHeader(name);
		if (!StringUtils.isEmpty(value)) {
			try {
				result = Long.parseLong(value);
				if (result <= 0l) {
					result = 0l;
				}
			} catch (final NumberFormatException ignore) {
			}
		}
		return result;
	}
}
