/*
 * Calls RCSignIn's network methods and checks what comes back: sign-in, sign-out, profile and SIDH
 * requests. The tests also check how server error codes map to RCCode, and that a URL on another
 * port is refused. Each asynchronous call writes its result into a field from its callback. The
 * test then polls that field with ZeusTestSupport.waitFor.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.zeus.ZeusServer;

/**
 * RCSignIn's API against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RCSignInTest {

	/**
	 * Carries the server's user id, sidh and verified number; signOut puts the sidh into its URL,
	 * and validateSIDH needs verifiedCtn.
	 */
	private static final String PROFILE = "{\"userId\":\"" + ZeusServer.USER_ID + "\",\"sidh\":\"" + ZeusServer.SIDH
			+ "\",\"verifiedCtn\":\"" + ZeusServer.CTN + "\"}";

	private Application mApp;
	/**
	 * Filled in only by callbacks. JUnit creates a new test instance per method, so each test
	 * starts from null and false.
	 */
	private RCRESTConnector mConnector;
	private String mJson;
	private boolean mbDone;

	@Before
	public void setUp() throws Exception {
		ZeusTestSupport.startServer();
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void signInReturnsTheProfile() throws Exception {
		RCSignIn.getInstance().signIn(mApp, ZeusServer.USER_EMAIL, ZeusServer.USER_PASSWORD, c -> mConnector = c);
		ZeusTestSupport.waitFor(() -> mConnector != null);

		// The connector's own code only reports that the exchange worked; the sign-in result is
		// the errorCode inside the JSON body, parsed by RCError.
		assertEquals(RCCode.SUCCESS, mConnector.getErrorCode());
		assertEquals(RCCode.SUCCESS, RCError.parseError(RCNetwork.getErrorCode(mConnector.getJSONObject())));
		assertEquals(ZeusServer.SIDH, mConnector.getJSONObject().getString("sidh"));
	}

	@Test
	public void wrongPasswordIsInvalidCredentials() throws Exception {
		RCSignIn.getInstance().signIn(mApp, ZeusServer.USER_EMAIL, "nottheone", c -> mConnector = c);
		ZeusTestSupport.waitFor(() -> mConnector != null);

		assertEquals(RCCode.SUCCESS, mConnector.getErrorCode());
		// A wrong password still arrives as a successful exchange; only the error code in the body
		// tells it apart.
		assertEquals(RCCode.ERROR_SIGNIN_INVALID_CREDENTIALS, RCError.parseError(RCNetwork.getErrorCode(mConnector.getJSONObject())));
	}

	@Test
	public void signOutReachesTheServer() throws Exception {
		RCSignIn.getInstance().signOut(mApp, PROFILE);

		// signOut takes no callback, so the test waits until the recorded requests include the
		// sign-out URL with this sidh.
		ZeusTestSupport.waitFor(() -> {
			for (String r : ZeusServer.requests()) {
				if (r.startsWith("/zeus/v1/signout?sidh=" + ZeusServer.SIDH + "&k=")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void requestsTheUserProfile() throws Exception {
		RCSignIn.getInstance().requestUserProfile(mApp, PROFILE, json -> { mJson = json; mbDone = true; });
		ZeusTestSupport.waitFor(() -> mbDone);

		assertEquals(ZeusServer.USER_EMAIL, new JSONObject(mJson).getString("email"));
	}

	@Test
	public void validatesTheSIDH() throws Exception {
		RCSignIn.getInstance().validateSIDH(mApp, PROFILE, json -> { mJson = json; mbDone = true; });
		ZeusTestSupport.waitFor(() -> mbDone);

		assertEquals(RCCode.SUCCESS, RCError.parseError(RCNetwork.getErrorCode(new JSONObject(mJson))));
	}

	@Test
	public void sidhOfAnotherNumberIsRefused() throws Exception {
		String profile = "{\"sidh\":\"" + ZeusServer.SIDH + "\",\"verifiedCtn\":\"4165550111\"}";
		RCSignIn.getInstance().validateSIDH(mApp, profile, json -> { mJson = json; mbDone = true; });
		ZeusTestSupport.waitFor(() -> mbDone);

		assertEquals(RCCode.ERROR_TOKEN_INVALID_CTN, RCError.parseError(RCNetwork.getErrorCode(new JSONObject(mJson))));
	}

	@Test
	public void profileWithoutCtnIsNotSent() {
		RCSignIn.getInstance().validateSIDH(mApp, "{\"sidh\":\"x\"}", json -> { mJson = json; mbDone = true; });

		// A profile without verifiedCtn gets a null answer before validateSIDH returns, since
		// mbDone is checked here without any waiting.
		assertTrue(mbDone);
		assertNull(mJson);
	}

	@Test
	public void serverErrorCodesMapToRCCodes() {
		// Numeric server codes map to RCCode values. An unmapped number gives UNKNOWN carrying
		// that number as its extra code, and a non-numeric string gives UNKNOWN.
		assertEquals(RCCode.ERROR_PIN_WRONG_CODE, RCError.parseError("206"));
		assertEquals(RCCode.ERROR_LINK_ACCOUNT_INVALID_POSTAL_CODE, RCError.parseError("224"));
		RCCode unknown = RCError.parseError("999");
		assertEquals(RCCode.UNKNOWN, unknown);
		assertEquals(999, unknown.getExtraCode());
		assertEquals(RCCode.UNKNOWN, RCError.parseError("No value for errorCode"));
	}

	@Test
	public void urlOfAnotherServerIsRefused() throws Exception {
		RCHttpRequest request = new RCHttpRequest("GET", "https://account.provider.example:1/zeus/v1/userservice");
		RCRESTConnector connector = new RCRESTConnector(request);
		connector.setRESTListener(c -> mConnector = c);
		// The listener is set before connect, so the refusal, which arrives through it, is not
		// missed.
		connector.connect();
		ZeusTestSupport.waitFor(() -> mConnector != null);

		// the port differs from the account server's, so the request is refused before it is sent
		assertEquals(RCCode.NSURLErrorBadURL, mConnector.getErrorCode());
	}
}
