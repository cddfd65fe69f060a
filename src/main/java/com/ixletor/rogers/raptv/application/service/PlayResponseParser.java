/*
 * Turns the body of a play request into a PlayResponse. An empty body gives a failed response. A
 * body containing the text VideoInfo is parsed as a success whose Response root holds video ads
 * and heartbeat settings. Any other body is read as an error document for its code and message.
 * The Response, VideoAd and HeartBeat readers call next() until their own end tag, hand unknown
 * children to skipElement and read leaf values with readText.
 */
package com.ixletor.rogers.raptv.application.service;

import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.model.VideoAd;

import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PlayResponseParser {

	public static PlayResponse parsePlayResponse(final String httpBody) {
		try {
			final PlayResponse response;

			if (StringUtils.isEmpty(httpBody)) {
				response = new PlayResponse();
				response.setSuccess(false);
			} else if (httpBody.contains("VideoInfo")) {
				final org.xmlpull.v1.XmlPullParser parser;

				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(new StringReader(httpBody));
				
				parser.nextTag();
				response = new PlayResponse();
				response.setSuccess(true);

				// Throws if the root element is not named exactly Response, and the exception
				// leaves through sneakyThrow.
				parser.require(org.xmlpull.v1.XmlPullParser.START_TAG, null, "Response");
				while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"Response".equalsIgnoreCase(parser.getName())) {

					if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
						continue;
					}
					final String tagName;

					tagName = parser.getName();
					if ("VideoInfo".equalsIgnoreCase(tagName) || "Ads".equalsIgnoreCase(tagName)) {
						// container elements: their children are read by this loop
					} else if ("VideoAd".equalsIgnoreCase(tagName)) {
						final VideoAd videoAd;

						videoAd = parseVideoAd(parser);
						// parseVideoAd returns null for an element with no child elements, so such
						// ads are left out.
						if (videoAd != null) {
							response.addVideoAd(videoAd);
						}
					} else if ("HeartBeat".equalsIgnoreCase(tagName)) {
						response.setHeartbeat(parseHeartbeat(parser));
					} else {
						skipElement(parser);
					}
				}
			} else {
				response = parseErrorResponse(httpBody);
			}
			return response;
		} catch (XmlPullParserException | IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Expects the parser on a VideoAd start tag and leaves it on the matching end tag, so the
	 * caller's loop resumes after the element.
	 */
	private static VideoAd parseVideoAd(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		VideoAd videoAd;

		videoAd = null;
		while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"VideoAd".equalsIgnoreCase(parser.getName())) {

			if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				continue;
			}
			if (videoAd == null) {
				videoAd = new VideoAd();
			}
			final String tagName;

			tagName = parser.getName();
			if ("StartTime".equalsIgnoreCase(tagName)) {
				final int offset;

				offset = parseDurationMillis(readText(parser));
				videoAd.setOffsetSeconds(offset);
			} else if ("Url".equalsIgnoreCase(tagName)) {
				videoAd.setUrl(readText(parser));
			} else {
				skipElement(parser);
			}
		}
		return videoAd;
	}

	private static Heartbeat parseHeartbeat(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		Heartbeat heartbeat;

		heartbeat = null;
		while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"HeartBeat".equalsIgnoreCase(parser.getName())) {

			if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				continue;
			}
			if (heartbeat == null) {
				heartbeat = new Heartbeat();
			}
			final String tagName;

			tagName = parser.getName();
			if ("MissingHeartbeatsCount".equalsIgnoreCase(tagName)) {
				// Empty or non-numeric text makes Integer.parseInt throw NumberFormatException,
				// which is not caught and leaves parsePlayResponse unchanged.
				heartbeat.setMaxFailures(Integer.parseInt(readText(parser)));
			} else if ("PlayerSessionID".equalsIgnoreCase(tagName)) {
				heartbeat.setSessionId(readText(parser));
			} else if ("UpdateInterval".equalsIgnoreCase(tagName)) {
				heartbeat.setInterval(parseDurationMillis(readText(parser)));
			} else {
				skipElement(parser);
			}
		}
		return heartbeat;
	}

	/**
	 * Examines only the direct children of the root, because every other element is skipped whole,
	 * and the root's own name is never checked. Status, HttpStatusCode and errorCode all write the
	 * error code, and errorMessage and Error both write the message, so the last such element
	 * wins.
	 */
	private static PlayResponse parseErrorResponse(final String httpBody) throws XmlPullParserException, IOException {

		final org.xmlpull.v1.XmlPullParser parser;
		final PlayResponse response;

		parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(httpBody));

		parser.nextTag();
		response = new PlayResponse();
		response.setSuccess(false);

		while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				continue;
			}
			final String tagName;

			tagName = parser.getName();
			if ("Status".equalsIgnoreCase(tagName)) {
				response.setErrorCode(readText(parser));
			} else if ("HttpStatusCode".equalsIgnoreCase(tagName)) {
				response.setErrorCode(readText(parser));
			} else if ("errorCode".equalsIgnoreCase(tagName)) {
				response.setErrorCode(readText(parser));
			} else if ("errorMessage".equalsIgnoreCase(tagName)) {
				response.setErrorMessage(readText(parser));
			} else if ("Error".equalsIgnoreCase(tagName)) {
				response.setErrorMessage(readText(parser));
			} else {
				skipElement(parser);
			}
		}

		return response;
	}

	/**
	 * Skips the current element together with all of its nested elements.
	 */
	private static void skipElement(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		// The parser must be on a start tag, and the method returns on the matching end tag; for
		// <a><b/></a> depth goes 1, 2, 1, 0.
		if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case org.xmlpull.v1.XmlPullParser.END_TAG:
					depth--;
					break;
				case org.xmlpull.v1.XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * When the text is followed directly by the end tag, the parser ends on that tag. For an empty
	 * element such as <Url/>, the first next() already yields the end tag and the result is the
	 * empty string.
	 */
	private static String readText(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		if (parser.next() == org.xmlpull.v1.XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	private static int parseDurationMillis(final String duration) {
		// Reads minutes (terminated by 'M') and seconds (terminated by '.' or 'S'), e.g. "PT1M30.5S".
		// Other characters are ignored.
		final char[] chars;
		final int length;
		int i, duration2, minutes;

		i = duration2 = minutes = 0;
		chars = duration.toCharArray();
		length = chars.length;
		for (; i < length; ++i) {
			final char chr;

			chr = chars[i];
			if (Character.isDigit(chr)) {
				duration2 = duration2 * 10 + Integer.parseInt(Character.toString(chr));
			} else if (chr == 'M') {
				minutes = duration2;
				duration2 = 0;
			} else if (chr == '.' || chr == 'S') {
				break;
			}
		}
		if (i >= length) {
			// seconds only count when terminated by '.' or 'S'
			duration2 = 0;
		}
		// Trace for PT1M30.5S: P and T are ignored, 1 then M makes minutes 1, 3 and 0 build 30,
		// and '.' stops the loop, giving 60000 + 30000 = 90000. PT2M has no terminator and gives
		// 120000.
		return minutes * 60 * 1000 + duration2 * 1000;
	}

	// Rethrows checked parser exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the unchecked cast is erased, so
		// the original checked exception is thrown unchanged.
		throw (T) thrown;
	}
}
