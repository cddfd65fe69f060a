/*
 * Reads a VAST document into one ContentNode for its first Ad. The node holds the id, the ad
 * system as label, the title, the VASTAdTagURI as path, impression and tracking URLs as named
 * attributes, the linear duration in milliseconds, and MP4 media file URLs keyed by bitrate. A
 * Wrapper ad is marked visited, which is the flag AdChainResolveTask checks before fetching the
 * next document in the chain. Unknown elements are skipped whole, and checked parser exceptions
 * are rethrown unchecked.
 */
package com.ixletor.rogers.raptv.application.service;

import com.ixletor.rogers.raptv.application.service.model.ContentNode;

import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VastParser {

	/**
	 * A null body makes StringReader throw, and a root not named exactly VAST throws through
	 * require. The result is null when the root closes with no Ad.
	 */
	public static ContentNode parseVast(final String httpBody) {
		try {
			final org.xmlpull.v1.XmlPullParser parser;
			ContentNode adTree;

			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(httpBody));

			adTree = null;
			parser.nextTag();
			parser.require(org.xmlpull.v1.XmlPullParser.START_TAG, null, "VAST");
			while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"VAST".equalsIgnoreCase(parser.getName())) {

				if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
					continue;
				}
				final String tagName;
				tagName = parser.getName();

				if ("Ad".equalsIgnoreCase(tagName)) {
					adTree = parseAd(parser);
					// Only the first Ad is used; the rest of the document is never read.
					break;

				} else {
					skipElement(parser);
				}
			}
			return adTree;
		} catch (XmlPullParserException | IOException e) {
			throw sneakyThrow(e);
		}
	}

	private static ContentNode parseAd(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		ContentNode tree;

		tree = new ContentNode();
		// Null when the Ad has no id attribute.
		tree.setContentId(parser.getAttributeValue(null, "id"));
		while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"Ad".equalsIgnoreCase(parser.getName())) {

			if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				continue;
			}

			final String tagName;

			tagName = parser.getName();
			if ("Wrapper".equalsIgnoreCase(tagName)) {
				// Only wrappers are marked, so resolveWrappers stops at the first InLine ad. A
				// wrapper without a VASTAdTagURI is still marked, and resolveWrappers then stops
				// on its empty path.
				tree.markVisited();
				// The tag name is passed so the shared reader stops at the matching Wrapper or
				// InLine end tag.
				parseAdContent(parser, tagName, tree);
			} else if ("InLine".equalsIgnoreCase(tagName)) {
				parseAdContent(parser, tagName, tree);
			} else {
				skipElement(parser);
			}
		}
		return tree;
	}

	/**
	 * Fills tree from the children of a Wrapper or InLine element. Creatives, Creative,
	 * TrackingEvents and MediaFiles are descended into rather than skipped, so their children
	 * reach these loops.
	 */
	private static void parseAdContent(final org.xmlpull.v1.XmlPullParser parser, final String parentTagName, final ContentNode tree) throws XmlPullParserException, IOException {
		while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !parentTagName.equalsIgnoreCase(parser.getName())) {

			if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				continue;
			}

			final String tagName;

			tagName = parser.getName();
			if ("AdSystem".equalsIgnoreCase(tagName)) {
				tree.setLabel(readText(parser));
			} else if ("AdTitle".equalsIgnoreCase(tagName)) {
				tree.setTitle(readText(parser));
			} else if ("VASTAdTagURI".equalsIgnoreCase(tagName)) {
				tree.setPath(readText(parser));
			} else if ("Impression".equalsIgnoreCase(tagName)) {
				tree.addAttribute("impression", readText(parser));
			} else if ("Creatives".equalsIgnoreCase(tagName) || "Creative".equalsIgnoreCase(tagName)) {
				// container elements: their children are read by this loop
			} else if ("Linear".equalsIgnoreCase(tagName)) {
				// Reads Linear's children in a nested loop that ends on Linear's end tag, after
				// which the outer loop continues with Linear's siblings.
				while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || !"Linear".equalsIgnoreCase(parser.getName())) {
					if (parser.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) {
						continue;
					}

					final String linearTagName;

					linearTagName = parser.getName();
					if ("Duration".equalsIgnoreCase(linearTagName)) {
						final String durationString;
						int durationTotal;
						final StringTokenizer t;

						durationTotal = 0;
						// An empty Duration yields no tokens and a level of 0, and a non-numeric
						// part throws NumberFormatException.
						durationString = readText(parser);
						// Splits "HH:MM:SS" and accumulates base 60: "00:01:30" gives 90, stored
						// as 90000 ms. A fractional part like "30.5" is truncated to whole seconds.
						t = new StringTokenizer(durationString, ":");
						while (t.hasMoreTokens()) {
							final String part;
							final int currentPart;

							part = t.nextToken();
							currentPart = (int) Double.parseDouble(part);
							durationTotal = (durationTotal * 60) + currentPart;
						}
						tree.setLevel(durationTotal * 1000);
					} else if ("TrackingEvents".equalsIgnoreCase(linearTagName)) {
						// container element: its Tracking children are read by this loop
					} else if ("Tracking".equalsIgnoreCase(linearTagName)) {
						// Null when the attribute is missing. Tracking elements with other or
						// missing events are neither read nor skipped, and their text and end tag
						// pass harmlessly through the loop.
						final String eventType = parser.getAttributeValue(null, "event");

						if ("start".equalsIgnoreCase(eventType)) {
							// Each URL is stored with its event name as the key.
							tree.addAttribute("start", readText(parser));
						} else if ("firstQuartile".equalsIgnoreCase(eventType)) {
							tree.addAttribute("firstQuartile", readText(parser));
						} else if ("midpoint".equalsIgnoreCase(eventType)) {
							tree.addAttribute("midpoint", readText(parser));
						} else if ("thirdQuartile".equalsIgnoreCase(eventType)) {
							tree.addAttribute("thirdQuartile", readText(parser));
						} else if ("complete".equalsIgnoreCase(eventType)) {
							tree.addAttribute("complete", readText(parser));
						} else if ("creativeView".equalsIgnoreCase(eventType)) {
							tree.addAttribute("creativeView", readText(parser));
						}
					} else if ("MediaFiles".equalsIgnoreCase(linearTagName)) {
						// container element: its MediaFile children are read by this loop
					} else if ("MediaFile".equalsIgnoreCase(linearTagName)) {
						// Only MP4 files are kept, matched case-sensitively; a file without a
						// bitrate is kept at bitrate 0 and a non-numeric bitrate throws.
						if ("video/mp4".equals(parser.getAttributeValue(null, "type"))) {
							final String content;
							final int bitrate;

							final String bitrateValue = parser.getAttributeValue(null, "bitrate");
							bitrate = bitrateValue != null ? Integer.parseInt(bitrateValue) : 0;
							content = readText(parser);
							tree.addLevelName(bitrate, content);
						}
					} else {
						// Any other Linear child is skipped along with everything inside it.
						skipElement(parser);
					}
				}
			} else {
				// Other children of Wrapper or InLine are skipped whole.
				skipElement(parser);
			}
		}
	}

	/**
	 * Same contract as in PlayResponseParser: it returns the text of a leaf element, or the empty
	 * string when the element has no leading text.
	 */
	private static String readText(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		if (parser.next() == org.xmlpull.v1.XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Skips the current element together with all of its nested elements.
	 */
	private static void skipElement(final org.xmlpull.v1.XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must start on a start tag, and ends on the matching end tag by counting nested start and
		// end tags.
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

	// Rethrows checked parser exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the checked exception leaves as thrown and callers
		// need no throws clause.
		throw (T) thrown;
	}

}
