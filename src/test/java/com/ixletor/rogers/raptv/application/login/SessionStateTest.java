/*
 * Checks what SessionState keeps in memory and what a fresh instance reads back through load().
 * With remember-me set, user name and password persist, but the access token is not restored.
 * Without it, the password is not restored; clear() keeps only the user name. One test also shows
 * that SettingsStore and ConfigurationManager read and write the same store.
 */
package com.ixletor.rogers.raptv.application.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.reporting.SignInType;
import com.ixletor.rogers.raptv.common.AppHolder;
import com.ixletor.rogers.raptv.configuration.ConfigurationManager;
import com.ixletor.rogers.raptv.configuration.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session keeps the password only when the user asked to be remembered, and a cleared session
 * keeps only the user name.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

	@Before
	public void setUp() {
		// The app holder is set up before each test, because SessionState and the settings store
		// are used right after it.
		AppHolder.app.init(RuntimeEnvironment.getApplication());
	}

	private static LoginCredentials credentials(final boolean rememberMe) {
		final LoginCredentials credentials = new LoginCredentials();
		credentials.setUsername("jane");
		credentials.setPassword("secret1");
		credentials.setAccessToken("token-1");
		credentials.setRememberMe(rememberMe);
		return credentials;
	}

	@Test
	public void rememberedCredentialsSurviveARestart() {
		final SessionState session = new SessionState();
		session.saveCredentials(credentials(true), SignInType.MANUAL);
		// The token and sign-in type are held by the same instance that saved them.
		assertEquals("token-1", session.getAccessToken());
		assertEquals(SignInType.MANUAL, session.getSignInType());

		final SessionState restarted = new SessionState();
		// A second instance starts empty; load() fills it from what the first instance stored.
		restarted.load();
		assertEquals("jane", restarted.getCredentials().getUsername());
		assertEquals("secret1", restarted.getCredentials().getPassword());
		assertTrue(restarted.getCredentials().isRememberMe());
		// The access token is absent after load(), even though the credentials were remembered.
		assertNull(restarted.getAccessToken());
	}

	@Test
	public void forgottenPasswordAndClearedSession() {
		final SessionState session = new SessionState();
		// This overload takes no sign-in type, unlike the call above.
		session.saveCredentials(credentials(false));
		final SessionState restarted = new SessionState();
		restarted.load();
		// With remember-me off, no password comes back after load(), while the user name is kept.
		assertNull(restarted.getCredentials().getPassword());
		assertFalse(restarted.getCredentials().isRememberMe());

		session.saveCredentials(credentials(true), SignInType.AUTOMATIC);
		session.clear();
		// After clear(), the user name is still kept but token and sign-in type are gone.
		assertEquals("jane", session.getCredentials().getUsername());
		assertNull(session.getAccessToken());
		assertNull(session.getSignInType());
		// The store must no longer hold the key "4.1" once the session is cleared.
		assertFalse(SettingsStore.getInstance().contains("4.1"));
	}

	@Test
	public void settingsAndConfigurationShareOneStore() {
		SettingsStore.getInstance().putBoolean("optional_subscription_decline_option", true);
		// A value written through SettingsStore is read back through ConfigurationManager under
		// the same key.
		assertTrue(ConfigurationManager.getInstance().getBoolean("optional_subscription_decline_option"));
	}
}
