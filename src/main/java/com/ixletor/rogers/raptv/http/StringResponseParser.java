/*
 * Decodes a response body into text. It gunzips first when Content-Encoding mentions gzip, and it
 * uses the Content-Type charset, or UTF-8 when none is given. Any failure is rethrown as
 * RequestException with the cause attached.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.ByteArrayBuffer;

public final class StringResponseParser implements ResponseParser<String> {

	@Override
	public final String parse(final HttpMessage response,
			final byte[] responseBody) {
		return decodeBody(response, responseBody);
	}

	public static String decodeBody(final HttpMessage response,
			final byte[] responseBody) {
		final String bodyAsString;
		final String charset;
		try {
			final String contentEncoding =
					response.getHeader("Content-Encoding");
			if (response.getContentType() != null) {
				charset = response.getContentType().getCharset();
			} else {
				charset = null;
			}
			// The gzip test ignores case and matches substrings, so "x-gzip" also matches.
			if (!StringUtils.isEmpty(contentEncoding) && contentEncoding
					.toLowerCase().contains("gzip")) {
				bodyAsString = gunzip(responseBody,
						StringUtils.isEmpty(charset) ? "UTF-8" : charset);
			} else {
				bodyAsString = new String(responseBody,
						StringUtils.isEmpty(charset) ?
								"UTF-8" : charset);
			}
		} catch (final Exception ex) {
			// Covers unknown charsets, null bodies and corrupt gzip data alike. RequestException
			// must be unchecked, since decodeBody declares no throws.
			throw new RequestException("Could not convert data to string",
					ex);
		}
		return bodyAsString;
	}

	private static String gunzip(final byte[] compressedStream,
			final String charsetName) throws IOException {
		InputStream in = null;
		try {
			in =
					new GZIPInputStream(
							new ByteArrayInputStream(compressedStream));
			// available() only sizes the initial buffer. The loop reads 1024-byte chunks until
			// read returns zero or -1.
			final ByteArrayBuffer buffer =
					new ByteArrayBuffer(in.available());
			final byte[] chunk = new byte[1024];
			for (;;) {
				final int i = in.read(chunk);
				if (i <= 0) {
					break;
				}
				buffer.append(chunk, 0, i);
			}
			return new String(buffer.toByteArray(),
					charsetName);
		} catch (final IOException e) {
			AppLogger.logUnexpected();
			throw e;
		} finally {
			// in stays null if the GZIP header cannot be read, and closeQuietly skips nulls.
			Closeables.closeQuietly(in);
		}
	}
}
