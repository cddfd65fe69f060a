/*
 * Checks the reply parsers on literal text: play replies go through PlayResponseParser, a VAST ad
 * through VastParser, and JSON through GsonResponseParser by way of the json helper. Error codes
 * are checked by mapping them with OpenVideoErrorType.findByCode.
 */
package com.ixletor.rogers.raptv.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.http.HttpMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The play reply's XML, success and error, a VAST ad, and how JSON replies tell success from an error code.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

	@Test
	public void playReplyWithVideoInfo() {
		// PT2M0S is two minutes in ISO 8601 duration form, so the heartbeat interval must read
		// 120000 milliseconds. MissingHeartbeatsCount becomes the failure limit of 3.
		final PlayResponse play = PlayResponseParser.parsePlayResponse("<Response><VideoInfo><Ads><VideoAd>"
				+ "<StartTime>PT1M30S</StartTime><Url>http://127.0.0.1/vast.xml</Url></VideoAd></Ads><HeartBeat>"
				+ "<MissingHeartbeatsCount>3</MissingHeartbeatsCount><PlayerSessionID>s1</PlayerSessionID>"
				+ "<UpdateInterval>PT2M0S</UpdateInterval></HeartBeat></VideoInfo></Response>");
		assertTrue(play.isSuccess());
		assertEquals(1, play.getVideoAds().size());
		assertEquals("http://127.0.0.1/vast.xml", play.getVideoAds().get(0).getUrl());
		final Heartbeat heartbeat = play.getHeartbeat();
		assertEquals(3, heartbeat.getMaxFailures());
		assertEquals(120000, heartbeat.getInterval());
		assertEquals("s1", heartbeat.getSessionId());
		assertTrue(heartbeat.isValid());
	}

	@Test
	public void playReplyErrors() {
		// A 403 Status with an errorCode makes a failure. Its code maps to the upsell type and its
		// message is the Error element's text.
		final PlayResponse error = PlayResponseParser.parsePlayResponse("<Response><Status>403</Status>"
				+ "<errorCode>eligibility.RogersUpsell</errorCode><Error>Not paid</Error></Response>");
		assertFalse(error.isSuccess());
		assertEquals(OpenVideoErrorType.ENTITLEMENT_ROGERS_UPSELL, OpenVideoErrorType.findByCode(error.getErrorCode()));
		assertEquals("Not paid", error.getErrorMessage());

		// Empty text gives a failed reply, not an exception, while a wrong root element, below,
		// throws.
		assertFalse(PlayResponseParser.parsePlayResponse("").isSuccess());
		try {
			PlayResponseParser.parsePlayResponse("<Reply><VideoInfo/></Reply>");
			fail("a root other than Response is refused");
		} catch (Exception expected) {
			// the XmlPullParserException escapes unchanged
		}
	}

	@Test
	public void vastAdWithMillisecondsAndAnMp4WithoutBitrateKeepsItsFile() {
		// The Duration carries milliseconds and the MediaFile has no bitrate, yet the file's URL
		// must still come back as the root level name.
		assertEquals("http://127.0.0.1/a.mp4", VastParser.parseVast("<VAST version=\"2.0\"><Ad id=\"p\"><InLine><Creatives>"
				+ "<Creative><Linear><Duration>00:00:15.500</Duration><MediaFiles><MediaFile type=\"video/mp4\">"
				+ "http://127.0.0.1/a.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>")
				.getRootLevelName());
	}

	/**
	 * Single quotes become double quotes, so the test JSON needs no escapes. The text is then
	 * parsed from UTF-8 bytes with an empty HttpMessage.
	 */
	private static <T> T json(final Class<T> type, final String json) {
		return new GsonResponseParser<T>(type).parse(new HttpMessage(),
				json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void successAndErrorCodes() {
		// A reply with no fields counts as a success, and an explicit false turns that off.
		assertTrue(json(OpenVideoResponse.class, "{}").isSuccess());
		assertFalse(json(OpenVideoResponse.class, "{'success':false}").isSuccess());

		// An error code alone is enough to make the reply fail.
		final OpenVideoResponse byError = json(OpenVideoResponse.class, "{'error':'heartbeatfault.2'}");
		assertFalse(byError.isSuccess());
		assertEquals(OpenVideoErrorType.HEART_BEAT_FAULT_2, OpenVideoErrorType.findByCode(byError.getErrorCode()));

		// A stack trace alone also fails the reply, and its message is the trace behind a fixed
		// prefix. An unknown code maps to null.
		final OpenVideoResponse trace = json(OpenVideoResponse.class, "{'errorStackTrace':'NPE at x'}");
		assertFalse(trace.isSuccess());
		assertEquals("Server stack trace: NPE at x", trace.getErrorMessage());
		assertNull(OpenVideoErrorType.findByCode("no.such.code"));

		// For a login, the userId no-user-id-found fails the reply even though success is true. A
		// real id with no success field succeeds.
		assertFalse(json(LoginResponse.class, "{'success':true,'userId':'no-user-id-found'}").isSuccess());
		assertTrue(json(LoginResponse.class, "{'userId':'u-1'}").isSuccess());
	}

	@Test
	public void birthYearOfAProfileWithoutTheMonthNameForm() {
		// The month-name form yields its year. A two-digit year stays as written, and any other
		// form comes back whole.
		assertEquals("1985", json(UserProfileResponse.class, "{'birthday':'Mar 4, 1985'}").getBirthYear());
		assertEquals("85", json(UserProfileResponse.class, "{'birthday':'Jan 1, 85'}").getBirthYear());
		assertEquals("1985-03-04", json(UserProfileResponse.class, "{'birthday':'1985-03-04'}").getBirthYear());
	}
}
