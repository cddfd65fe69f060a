/*
 * Sends the account requests (sign-in, profile, subscription status, FAQ) through BackendRule.run
 * to the BackendServer the rule starts for each test, and checks the parsed replies. Requests that
 * need a signed-in user take their access token from signIn, which performs a real login first, so
 * those tests make two round trips. A refused request arrives as Outcome.failure with response
 * left null.
 */
package com.ixletor.rogers.raptv.application.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs through the app's request classes against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	@Rule
	public final BackendRule backend = new BackendRule();

	/**
	 * Asserting no failure here makes a broken login fail the test at its source rather than later
	 * as a null token.
	 */
	private String signIn() throws InterruptedException {
		final BackendRule.Outcome<LoginResponse> login = BackendRule.run(new LoginRequest("jane", "secret1"));
		assertNull(login.failure);
		return login.response.getUserAccessToken();
	}

	@Test
	public void signInChecksThePassword() throws InterruptedException {
		final BackendRule.Outcome<LoginResponse> ok = BackendRule.run(new LoginRequest("jane", "secret1"));
		assertEquals("u-1001", ok.response.getUserId());
		assertEquals("wireless", ok.response.getAccountType());
		assertNotNull(ok.response.getUserAccessToken());

		// A wrong password comes back as an answered error, not an offline failure: isOffline is
		// false and the code maps to the invalid username or password type.
		final BackendRule.Outcome<LoginResponse> wrong = BackendRule.run(new LoginRequest("jane", "secret2"));
		assertNull(wrong.response);
		assertFalse(wrong.failure.isOffline());
		assertEquals(OpenVideoErrorType.LOGIN_INVALID_USERNAME_PASSWORD,
				OpenVideoErrorType.findByCode(wrong.failure.getErrorCode()));
	}

	@Test
	public void profileOfTheSignedInUser() throws InterruptedException {
		final BackendRule.Outcome<UserProfileResponse> profile = BackendRule.run(new UserProfileRequest(signIn()));
		assertEquals("Jane", profile.response.getFirstName());
		assertEquals("jane@example.com", profile.response.getEmail());
		assertEquals(1, profile.response.getWirelessAccounts().size());
	}

	@Test
	public void subscriptionStatusIsUnsubscribed() throws InterruptedException {
		// The first argument is null; getStatus is compared to Boolean.FALSE as an object, so a
		// null status would also fail the test.
		final BackendRule.Outcome<SubscriptionStatusResponse> status = BackendRule.run(
				new SubscriptionStatusRequest(null, signIn()));
		assertEquals(Boolean.FALSE, status.response.getStatus());
	}

	@Test
	public void faqEntries() throws InterruptedException {
		// The FAQ request is sent without signing in and still gets three entries.
		final BackendRule.Outcome<FaqResponse> faq = BackendRule.run(new FaqRequest());
		assertEquals(3, faq.response.getElements().size());
	}
}
