/*
 * Drives the account screens under Robolectric against the local test server, which setUp starts
 * fresh for each test. Each activity is started with a JSON profile extra, and views are found by
 * resource name through RCResource. Buttons are clicked, and the main looper is idled when a
 * dialog fragment must appear. Server calls are asynchronous, so ZeusTestSupport.waitFor polls
 * until the activity finishes or shows an error. The activity's result code and result JSON are
 * then checked, and the onboarding test feeds its result into the SMS validation screen.
 */
package com.prilano.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

/**
 * The registration, onboarding, SMS validation and account linking screens against the account
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RCAccountActivitiesTest {

	/**
	 * The pending number lets the SMS screens work without a prior onboarding. The ids come from
	 * the server class so they match what it accepts.
	 */
	private static final String PROFILE = "{\"userId\":\"" + ZeusServer.USER_ID + "\",\"sidh\":\"" + ZeusServer.SIDH
			+ "\",\"lang\":\"en\",\"pendingCtn\":\"" + ZeusServer.CTN + "\"}";

	@Before
	public void setUp() throws Exception {
		ZeusTestSupport.startServer();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views and first
		// requests exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent profileIntent(Class<?> cls) {
		// The profile travels in the same extra key that result() reads back, so one screen's
		// result can start the next.
		return new Intent().setClassName("com.ixletor.rodo", cls.getName()).putExtra("zeus.intent.json", PROFILE);
	}

	private static View find(Activity a, String id) {
		// Ids are looked up by name at run time; an unknown name does not fail here but makes
		// findViewById return null.
		return a.findViewById(RCResource.getID(a, id));
	}

	/**
	 * The field must be an RCEditBox, otherwise the cast throws.
	 */
	private static void type(Activity a, String id, String text) {
		((RCEditBox) find(a, id)).setText(text);
	}

	/** Clicks a button in the dialog fragment of the given class that the activity shows. */
	private static void clickInDialog(FragmentActivity a, Class<?> cls, String id) {
		// The fragment appears only after the main looper has run, so callers idle it first. The
		// first fragment of the class is used, and an AssertionError is thrown if none is showing.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				((DialogFragment) f).getDialog().findViewById(RCResource.getID(a, id)).performClick();
				return;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static String read(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The "\A" delimiter makes the whole body a single token. An empty body makes next()
			// throw instead of returning an empty string.
			return in.useDelimiter("\\A").next();
		}
	}

	private static JSONObject result(Activity a) throws Exception {
		// The result intent must already be set, otherwise getStringExtra runs on null.
		return new JSONObject(Shadows.shadowOf(a).getResultIntent().getStringExtra("zeus.intent.json"));
	}

	@Test
	public void registrationPageReturnsItsResult() throws Exception {
		RCRegistrationActivity activity = start(RCRegistrationActivity.class, new Intent());
		WebView webview = (WebView) find(activity, "rc_webview");
		String url = Shadows.shadowOf(webview).getLastLoadedUrl();
		assertTrue(url.startsWith("https://account.provider.example/zeus/html/create.html?k="));

		// the stand-in's form, sent as the page sends it; following the "done" link of the answer ends the registration
		assertTrue(read(url).contains("<form action=\"create.html\">"));
		// Adding the fields to the page URL submits the form the way a GET form does. The regex
		// takes the first link whose scheme is mip.
		Matcher m = Pattern.compile("href=\"(mip:[^\"]+)\"").matcher(read(url + "&email=fan%40example.com&password=secret34"));
		assertTrue(m.find());
		// The link was read out of HTML, so escaped ampersands are restored before handing it to
		// the WebViewClient, as a click in the page would.
		Shadows.shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, m.group(1).replace("&amp;", "&"));

		assertEquals(RCRegistrationActivity.RESULT_REGISTRATION_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		assertEquals("fan@example.com", result(activity).getString("email"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onboardingSendsAPINThatVerifiesTheNumber() throws Exception {
		final RCOnboardingActivity activity = start(RCOnboardingActivity.class, profileIntent(RCOnboardingActivity.class));
		// The number is typed with dashes; the returned pendingCtn holds the digits only.
		type(activity, "rc_edit_number", "416-555-0123");
		find(activity, "rc_button_link").performClick();
		// Idling runs the posted work that shows the confirm dialog, so clickInDialog can find it.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		clickInDialog(activity, RCVerifyPhoneDialog.class, "rc_button_ok");
		ZeusTestSupport.waitFor(() -> activity.isFinishing());

		assertEquals(RCOnboardingActivity.RESULT_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		assertEquals("4165550123", result(activity).getString("pendingCtn"));

		// the SMS validation screen, given the profile that the onboarding returned
		final RCSMSValidationActivity validation = start(RCSMSValidationActivity.class, new Intent()
				.setClassName("com.ixletor.rodo", RCSMSValidationActivity.class.getName()).putExtra("zeus.intent.json", result(activity).toString()));
		// A wrong PIN keeps the screen open and shows the error text with the server's code 206
		// appended.
		type(validation, "rc_sms_pin", "9999");
		find(validation, "rc_sms_button_continue").performClick();
		ZeusTestSupport.waitFor(() -> RCSignInActivityTest.dialogMessage(validation) != null);
		assertEquals(validation.getString(RCResource.getStringID(validation, "rc_error_invalid_pin")) + " (206)",
				RCSignInActivityTest.dialogMessage(validation));

		// The server's own PIN succeeds, and the number moves to verifiedCtn in the result.
		type(validation, "rc_sms_pin", ZeusServer.PIN);
		find(validation, "rc_sms_button_continue").performClick();
		ZeusTestSupport.waitFor(() -> validation.isFinishing());

		assertEquals(RCSMSValidationActivity.RESULT_SUCCESS, Shadows.shadowOf(validation).getResultCode());
		assertEquals("4165550123", result(validation).getString("verifiedCtn"));
	}

	@Test
	public void onboardingRefusesANonProviderNumber() throws Exception {
		final RCOnboardingActivity activity = start(RCOnboardingActivity.class, profileIntent(RCOnboardingActivity.class));
		// A number the server does not accept shows an error ending in code 208 and leaves the
		// activity open.
		type(activity, "rc_edit_number", ZeusServer.NON_PROVIDER_CTN);
		find(activity, "rc_button_link").performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		clickInDialog(activity, RCVerifyPhoneDialog.class, "rc_button_ok");
		ZeusTestSupport.waitFor(() -> RCSignInActivityTest.dialogMessage(activity) != null);

		assertFalse(activity.isFinishing());
		assertTrue(RCSignInActivityTest.dialogMessage(activity).endsWith("(208)"));
	}

	@Test
	public void smsValidationResendsThePIN() throws Exception {
		final RCSMSValidationActivity activity = start(RCSMSValidationActivity.class, profileIntent(RCSMSValidationActivity.class));
		final View successBox = find(activity, "rc_msgbox_success");
		// The success box starts hidden, so its becoming visible is the sign that the resend
		// finished.
		assertEquals(View.GONE, successBox.getVisibility());
		find(activity, "rc_sms_no_pin_received").performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		clickInDialog(activity, RCResendPINDialog.class, "rc_resendpin_pin");
		ZeusTestSupport.waitFor(() -> successBox.getVisibility() == View.VISIBLE);

		assertEquals(activity.getString(RCResource.getStringID(activity, "rc_pin_code_resent")),
				((TextView) find(activity, "rc_successbox_text")).getText().toString());
		// The last request the server recorded must be the PIN request for the profile's number.
		assertTrue(ZeusServer.requests().get(ZeusServer.requests().size() - 1).startsWith("/zeus/v1/pin?ctn=" + ZeusServer.CTN));
	}

	@Test
	public void linksTheAccountAndShowsTheSummary() throws Exception {
		final RCLinkAccountActivity activity = start(RCLinkAccountActivity.class, profileIntent(RCLinkAccountActivity.class));
		type(activity, "rc_edit_account", ZeusServer.ACCOUNT);
		type(activity, "rc_edit_postal_code", ZeusServer.POSTAL_CODE);
		find(activity, "rc_button_link").performClick();
		ZeusTestSupport.waitFor(() -> activity.isFinishing());

		assertEquals(RCLinkAccountActivity.RESULT_SUCCESS, Shadows.shadowOf(activity).getResultCode());
		// Besides the JSON, the account number is returned in its own extra, which the summary
		// screen takes as input.
		String account = Shadows.shadowOf(activity).getResultIntent().getStringExtra(RCLinkAccountActivity.EXTRA_ACCOUNT_NUMBER);
		assertEquals(ZeusServer.ACCOUNT, account);

		Intent summaryIntent = new Intent().setClassName("com.ixletor.rodo", RCLinkAccountSummaryActivity.class.getName())
				.putExtra(RCLinkAccountSummaryActivity.EXTRA_ACCOUNT_NUMBER, account);
		RCLinkAccountSummaryActivity summary = start(RCLinkAccountSummaryActivity.class, summaryIntent);
		assertTrue(((TextView) find(summary, "rc_account_number")).getText().toString().endsWith(ZeusServer.ACCOUNT));
		find(summary, "rc_button_link_another").performClick();
		// The link-another button finishes with result code 10. The summary is then started again,
		// because the first instance has finished.
		assertEquals(10, Shadows.shadowOf(summary).getResultCode());
		summary = start(RCLinkAccountSummaryActivity.class, summaryIntent);
		find(summary, "rc_button_done").performClick();
		assertEquals(RCLinkAccountActivity.RESULT_SUCCESS, Shadows.shadowOf(summary).getResultCode());
	}

	@Test
	public void wrongPostalCodeMarksItsField() throws Exception {
		final RCLinkAccountActivity activity = start(RCLinkAccountActivity.class, profileIntent(RCLinkAccountActivity.class));
		type(activity, "rc_edit_account", ZeusServer.ACCOUNT);
		// Only the postal code is wrong, so only its field is marked and the account field stays
		// unmarked.
		type(activity, "rc_edit_postal_code", "K1A0B1");
		final RCEditBox postal = (RCEditBox) find(activity, "rc_edit_postal_code");
		find(activity, "rc_button_link").performClick();
		ZeusTestSupport.waitFor(() -> postal.isWarningEnabled());

		assertFalse(activity.isFinishing());
		assertFalse(((RCEditBox) find(activity, "rc_edit_account")).isWarningEnabled());
	}
}
