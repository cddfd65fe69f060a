/*
 * Gathers static UI helpers that find views by resource name through RCResource, so each works
 * only with layouts that define the expected names. showError maps a result code through a table
 * to title and message string names, builds the message with the code and any non-OK HTTP status,
 * and shows it in an RCSimpleDialog. The validators match whole strings with regular expressions;
 * every one returns false for null rather than throwing. Some length limits come from RCEditBox
 * constants that are joined into the pattern text at each call.
 */
package com.prilano.zeus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * UI helpers shared by the library's activities: window set-up, titles, inline message boxes,
 * error dialogs and input validation.
 */
final class RCUIUtility {

	// error code -> title and content string names; codes not listed get the general error
	private static final Object[][] ERROR_STRINGS = {
		{ RCCode.NSURLErrorNotConnectedToInternet, "rc_network_error_title", "rc_warning_no_internet" },
		{ RCCode.NSURLErrorTimedOut, "rc_network_error_title", "rc_warning_timed_out" },
		{ RCCode.NSURLErrorCannotConnectToHost, "rc_network_error_title", "rc_warning_cannot_connect_to_host" },
		{ RCCode.ERROR_SIGNIN_INVALID_CREDENTIALS, "rc_warning_wrong_sign_in_title", "rc_warning_wrong_sign_in_content" },
		{ RCCode.ERROR_SIGNIN_ACCOUNT_DISABLED, "rc_error", "rc_warning_account_disabled" },
		{ RCCode.ERROR_SIGNIN_ACCOUNT_TEMP_LOCKOUT, "rc_warning_max_login_title", "rc_warning_max_login_content" },
		{ RCCode.ERROR_PIN_MAX_GENERATED, "rc_warning_max_pin_sent_title", "rc_warning_max_pin_sent_content" },
		{ RCCode.ERROR_PIN_EXPIRED, "rc_warning_pin_expired_title", "rc_warning_pin_expired_content" },
		{ RCCode.ERROR_PIN_WRONG_CODE, "rc_error", "rc_error_invalid_pin" },
		{ RCCode.ERROR_LINK_ACCOUNT_INVALID_PIN, "rc_error", "rc_error_invalid_pin" },
		{ RCCode.ERROR_PIN_CTN_ALREADY_BOUND, "rc_warning_number_registered_title", "rc_warning_number_registered_content" },
		{ RCCode.ERROR_ACCOUNT_NON_ROGERS, "rc_error", "rc_error_nrwn" },
		{ RCCode.ERROR_LINK_ACCOUNT_ALREADY_LINKED, "rc_error", "rc_error_account_already_linked" },
	};

	/**
	 * Looked up by name one by one, so a layout may define any subset of these boxes.
	 */
	private static final String[] INLINE_MESSAGE_BOXES = {
		"rc_msgbox_success", "rc_msgbox_warning", "rc_msgbox_error"
	};

	/**
	 * Lets the window resize when the soft keyboard shows.
	 */
	public static void setupWindow(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public static void setTitle(Activity activity, int titleId) {
		activity.setTitle(titleId);
	}

	/**
	 * Hides the success, warning and error boxes that the activity's layout holds.
	 */
	public static void hideAllInlineMessageBoxes(Activity activity) {
		for (String name : INLINE_MESSAGE_BOXES) {
			// A name the app does not define, or a view this layout lacks, gives a null box, which
			// is skipped.
			View box = activity.findViewById(RCResource.getID(activity, name));
			if (box != null) {
				box.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the layout's success box with the given text.
	 *
	 * @throws RCNoMessageBoxException if the layout has no success box.
	 */
	public static void showSuccessBox(Activity activity, int textId) throws RCNoMessageBoxException {
		View box = activity.findViewById(RCResource.getID(activity, "rc_msgbox_success"));
		if (box == null) {
			// Unlike the hide methods, a missing success box is reported to the caller rather than
			// ignored.
			throw new RCNoMessageBoxException();
		}
		// The text view is searched for inside the box only. If it is missing, the box is still
		// shown with whatever text it already had.
		TextView text = (TextView) box.findViewById(RCResource.getID(activity, "rc_successbox_text"));
		if (text != null) {
			text.setText(textId);
		}
		box.setVisibility(View.VISIBLE);
	}

	public static void hideSuccessBox(Activity activity) {
		View box = activity.findViewById(RCResource.getID(activity, "rc_msgbox_success"));
		if (box != null) {
			box.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows an error dialog for a result code; the code (and the HTTP status, if not 200) is added
	 * to the message.
	 */
	public static void showError(FragmentActivity activity, FragmentManager fm, RCCode code, int status) {
		// Defaults used when no table row matches the code.
		String titleName = "rc_general_error_title";
		String contentName = "rc_general_error_content";
		for (Object[] entry : ERROR_STRINGS) {
			// Compared with ==, so only the very object listed in a row matches. Rows are scanned
			// in order and the first match wins, so a later duplicate row is never used.
			if (entry[0] == code) {
				titleName = (String) entry[1];
				contentName = (String) entry[2];
				break;
			}
		}
		Resources res = activity.getResources();
		// The code always goes in parentheses after the text. For example, if getCode() gives 1009
		// and status is 500 and isStatusOK(500) is false, the message ends " (1009/500)"; with
		// status 0 it ends " (1009)".
		String message = res.getString(RCResource.getStringID(activity, contentName)) + " (" + code.getCode();
		if (status != 0 && !RCNetwork.isStatusOK(status)) {
			message += "/" + status;
		}
		message += ")";

		RCSimpleDialog dialog = new RCSimpleDialog();
		dialog.setContent(res.getString(RCResource.getStringID(activity, titleName)), message);
		// Shown with a null fragment tag, so it cannot be found by tag later.
		dialog.show(fm, null);
	}

	public static void setButtonEnabled(Button button, boolean bEnabled) {
		button.setEnabled(bEnabled);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}

	public static String stripNonDigit(String text) {
		// Removes every non-digit, for example "12-34 5" becomes "12345"; null gives an empty
		// string.
		return (text == null) ? "" : text.replaceAll("\\D", "");
	}

	/** An account number has 9 to 12 digits. */
	public static boolean isAccountValid(String account) {
		// String.matches needs the whole string to fit, so any sign, space or dash fails. The
		// upper bound is read from RCEditBox.MAX_ACCOUNT each time.
		return account != null && account.matches("\\d{9," + RCEditBox.MAX_ACCOUNT + "}");
	}

	/** A password has 6 to 16 characters, without spaces. */
	public static boolean isPasswordValid(String password) {
		// \S rules out every whitespace character, including tabs and line breaks, not only
		// spaces.
		return password != null && password.matches("\\S{6," + RCEditBox.MAX_PASSWORD + "}");
	}

	/** A user name is an e-mail address or at least 3 letters, digits, '.', '_' or '-'. */
	public static boolean isUsernameValid(String username) {
		// \w in Java matches only ASCII letters, digits and '_' by default. There is no upper
		// length limit, and the e-mail test is tried first.
		return isEmailValid(username) || (username != null && username.matches("[\\w.\\-]{3,}"));
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A Canadian postal code, such as A1A1A1. */
	public static boolean isPostalCodeValid(String postalCode) {
		// (?i) makes the letters case-insensitive, so "a1b2c3" passes, but a space between the
		// halves does not.
		return postalCode != null && postalCode.matches("(?i)[A-Z]\\d[A-Z]\\d[A-Z]\\d");
	}

	/** A phone number has 10 digits, spaces and dashes aside. */
	public static boolean isPhoneValid(String phone) {
		// Two tests must both pass: only digits, whitespace and dashes may appear, and exactly 10
		// digits must remain. "123-456-7890" passes, while parentheses or a leading "+" fail the
		// first test.
		return phone != null && phone.matches("[\\d\\s\\-]+") && stripNonDigit(phone).length() == 10;
	}

	/** A PIN has 4 digits. */
	public static boolean isPINValid(String pin) {
		// The digit count comes from RCEditBox.MAX_PIN, and it must match that count exactly.
		return pin != null && pin.matches("\\d{" + RCEditBox.MAX_PIN + "}");
	}

	private RCUIUtility() {
	}
}
