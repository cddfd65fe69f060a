/*
 * A compound view that inflates an EditText and a warning TextView into this LinearLayout and
 * keeps them in step. The RCEditBoxType chosen through setType decides the keyboard input type,
 * any length or character filters, and which RCUIUtility check validate runs. A warning turns the
 * edit field's background to the invalid shape and makes the warning text visible; by default the
 * next text change hides it again. An optional RCValidateListener replaces the built-in validation
 * entirely, and an RCTextChangeListener receives the full text after every change.
 */
package com.prilano.zeus;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RCEditBox extends LinearLayout {

	/** This is a combination of edit box + warning text. */

	// editing box
	EditText mEdit;
	// warning box
	TextView mWarning;
	// type of edit box
	RCEditBoxType mType = RCEditBoxType.Normal;

	// flag for showing warning
	boolean mbWarning = false;
	// clear warning when user changes text in editbox. default is true.
	boolean mbClearWarningWhenTextChange = true;

	// listener to validate a custom validation
	RCValidateListener mValidateListener;
	
	// listener to intercept on text change callback
	RCTextChangeListener mTextChangeListener;

	// restrict input character to specified length
	public final static int MAX_ACCOUNT = 12;
	/**
	 * Length caps applied through InputFilter.LengthFilter in setType: Account 12, PIN 4, Password
	 * 16, PostalCode 6 characters.
	 */
	public final static int MAX_PIN = 4;
	public final static int MAX_PASSWORD = 16;
	public final static int MAX_POSTAL_CODE = 6;


	/**
	 * @param context
	 */
	public RCEditBox(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public RCEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflate the layout.
	 */
	protected void init() {

		// inflate the internal layout file
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain views named rc_warning_text and rc_edit_text, which RCResource
		// resolves from names to IDs at runtime; attaching to this makes them children of the box.
		li.inflate(RCResource.getLayoutID(getContext(), "rc_layout_edittext"), this, true);

		// default edit type is Normal
		setType(RCEditBoxType.Normal);
		
		// pointers to the warning txt and edit txt
		mWarning = (TextView) findViewById(RCResource.getID(getContext(), "rc_warning_text"));
		// The setType(Normal) call above runs before mEdit is assigned; it works only because
		// mType already starts as Normal, so setType returns early without touching mEdit.
		mEdit = (EditText) findViewById(RCResource.getID(getContext(), "rc_edit_text"));
		
		// listen for text change
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// clear warning on text change, if enabled.
				if (mbClearWarningWhenTextChange) {
					// The visibility check avoids resetting the background on every keystroke
					// while no warning is shown.
					if (isWarningEnabled() == true) {
						hideWarning();
					}
				}
			}
		});
	}

	/**
	 * Set the type of the edit box.
	 * 
	 * @param type
	 */
	public void setType(RCEditBoxType type) {

		// do nothing if no change
		if (mType == type) {
			// Returning early also means a box left as Normal never gets an input type set here,
			// keeping whatever the inflated layout declares.
			return;
		}
		
		// data member
		mType = type;

		// modify properties based on type
		switch (mType) {
		case Normal:
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case Account:
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// setFilters replaces the whole filter array, so each type that sets filters drops
			// those set for the previous type.
			mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ACCOUNT)});
			break;
		case Username:
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case Number:
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case PhoneNumber:
			mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			mEdit.setFilters(new InputFilter[]{mPhoneNumberInputFilter});
			break;
		case Password:
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASSWORD)});
			break;
		case Email:
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case PIN:
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PIN)});
			break;
		case PostalCode:
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			// Filters run in array order: AllCaps upper-cases the inserted text, LengthFilter
			// trims it to fit six characters, then the postal filter rejects it if any character
			// is not a letter or digit; typing "k1a" gives "K1A".
			mEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(MAX_POSTAL_CODE), mPostalCodeInputFilter});
			break;
		default:
			break;
		}
	}
	
	// input filter for Phone Number
	InputFilter mPhoneNumberInputFilter = new InputFilter(){

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {

			// Counts are taken over the whole current text, not just the range being replaced, and
			// numSpaceAndDash counts whitespace and hyphens together.
			int numDigit = 0;
			int numSpaceAndDash = 0;
			int lenDest = dest.length();
			
			// count number of digit already in the dest
			for (int i = 0; i < lenDest; i++) {
				
				char c = dest.charAt(i);
				
				if (Character.isDigit(c)) {
					numDigit++;
				} else if (Character.isWhitespace(c) || c == '-') {
					numSpaceAndDash++;
				}
			}
			
			// more than 10 digits not allowed
			if (numDigit >= 10) {
				// Returning "" drops the whole insertion; deletions still work, since their source
				// is already empty.
				return "";
			}
			
			// check source
			for (int i = start; i < end; i++) {
				
				char c = source.charAt(i);
				
				if (c == '-' || Character.isWhitespace(c)) {
					
					// At most two separators are allowed overall: with "416-555" holding one dash,
					// one more space or dash is accepted and a third is refused.
					if (numSpaceAndDash >= 2) {
						return "";
					}
					
				} else {
					
					if (!Character.isDigit(c)) {
						return "";
					}
				}
			}
			
			// null tells the framework to accept the source unchanged; for example "416-555-123"
			// (9 digits, 2 dashes) accepts a typed '4', after which the 10-digit check blocks any
			// further input.
			return null;
		}
	};

	// input filter for Postal Code
	InputFilter mPostalCodeInputFilter = new InputFilter(){

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
			for (int i = start; i < end; i++) {
				
				char c = source.charAt(i);
				
				if (!Character.isLetter(c) && !Character.isDigit(c)) {
					// One character that is neither a letter nor a digit rejects the whole
					// inserted text, so pasting "K1A 0B1" inserts nothing because of the space.
					return "";
				}
			}

			return null;
		}
	};

	/**
	 * Enable or disable warning disappear when text changes.
	 * 
	 * @param bClear
	 */
	public void clearWarningWhenTextChange(boolean bClear) {
		mbClearWarningWhenTextChange = bClear;
	}

	/**
	 * Set validation listener.
	 */
	public void setValidateListener(RCValidateListener listener) {
		mValidateListener = listener;
	}
	
	/**
	 * Set Text Change Listener.
	 * 
	 * @param listener RCTextChangeListener
	 */
	public void setTextChangeListener(RCTextChangeListener listener) {
		
		// add internal listener as well
		if (mTextChangeListener == null) {
		
			// listen for text change
			mEdit.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					// The watcher reads the field at call time, so replacing a non-null listener
					// redirects callbacks without adding another watcher, and setting null
					// silences them.
					if (mTextChangeListener != null) {
						mTextChangeListener.onTextChange(s.toString());
					}
				}
			});
		}
		
		mTextChangeListener = listener;
	}

	/**
	 * Validate the edit box input. The return values depends on the type of the edit box.
	 * 
	 * @return
	 */
	public boolean validate() {

		// invoke validator listener, if any.
		if (mValidateListener != null) {
			// A custom validator overrides everything below, including the empty-text check and
			// the type rules.
			return mValidateListener.isValid(mEdit);
		}
		
		// default
		boolean ret = true;
		String input = getText();
		
		// if blank, it's invalid
		if (input.isEmpty()) {
			// Empty text fails for every type, including Normal and Number.
			return false;
		}

		// based on type
		switch (mType) {
			case Account:
				ret = RCUIUtility.isAccountValid(input);
				break;
			case Password:
				ret = RCUIUtility.isPasswordValid(input);
				break;
			case Username:
				ret = RCUIUtility.isUsernameValid(input);
				break;
			case Email:
				ret = RCUIUtility.isEmailValid(input);
				break;
			case PostalCode:
				ret = RCUIUtility.isPostalCodeValid(input);
				break;
			case PhoneNumber:
				ret = RCUIUtility.isPhoneValid(input);
				break;
			case PIN:
				ret = RCUIUtility.isPINValid(input);
				break;
			case Normal:
			case Number:
			// Normal, Number and any other type accept any non-empty text, so ret stays true.
			default:
				break;
		}

		return ret;
	}

	/*
	 * Returns whether input box is empty or not.
	 */
	public boolean isEmpty() {
		return mEdit.getText().toString().isEmpty();
	}

	/*
	 * Returns text input by user.
	 */
	public String getText() {
		return mEdit.getText().toString();
	}
	
	/**
	 * Set text.
	 * 
	 * @param text
	 */
	public void setText(String text) {

		if (text != null) {
			mEdit.setText(text);
		} else {
			// null is stored as empty text rather than passed through to the EditText.
			mEdit.setText("");
		}
	}

	/**
	 * Set warning text.
	 * 
	 * @param text
	 */
	public void setWarning(int text) {
		mWarning.setText(text);
	}
	
	/**
	 * Set warning text.
	 * 
	 * @param text
	 */
	public void setWarning(String text) {
		mWarning.setText(text);
	}


	/**
	 * Set hint for edit box.
	 */
	public void setHint(int hint) {
		mEdit.setHint(hint);
	}

	/**
	 * Set hint for edit box.
	 */
	public void setHint(String hint) {
		mEdit.setHint(hint);
	}

	/**
	 * Enable or disable edit box.
	 * 
	 * @param bEnabled
	 *            Enable if true, disable if false.
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		// Only the inner EditText changes state; super is not called, so the LinearLayout's own
		// enabled flag is left as it was.
		mEdit.setEnabled(bEnabled);
	}

	/**
	 * Returns whether the edit box is enabled.
	 */
	@Override
	public boolean isEnabled() {
		return mEdit.isEnabled();
	}
	
	/**
	 * Show warning message with red edit box.
	 */
	public void showWarning(int text) {

		// show warning message
		mWarning.setText(text);

		// show warning box
		showWarning();
	}

	/**
	 * Show only warning box, with text already set. Useful when instant message is required or the validation requires to run in
	 * background.
	 */
	public void showWarning() {

		// change background to be red.
		changeBackground(RCResource.getDrawableID(getContext(), "rc_shape_invalid_input_field"));

		// show the warning.
		mWarning.setVisibility(VISIBLE);
	}

	/**
	 * Hide warning box. Background also changed to normal box.
	 */
	public void hideWarning() {
		
		// change background to normal.
		changeBackground(RCResource.getDrawableID(getContext(), "rc_shape_input_field"));

		// hide the warning.
		mWarning.setVisibility(GONE);
	}
	
	/**
	 * Show only edit box with red background.
	 */
	public void showRedBox() {

		// change background to red.
		changeBackground(RCResource.getDrawableID(getContext(), "rc_shape_invalid_input_field"));
	}
	
	/**
	 * Hide only edit box with red background.
	 */
	public void hideRedBox() {

		// change background to normal
		changeBackground(RCResource.getDrawableID(getContext(), "rc_shape_input_field"));
	}
	
	// Changes the background without messing up paddings 
	private void changeBackground(int res) {

		// save current paddings.
		int pt = mEdit.getPaddingTop();
		// setBackgroundResource can replace the view's padding with the new drawable's own
		// padding, which is why all four values are read first and restored afterwards.
		int pb = mEdit.getPaddingBottom();
		int pl = mEdit.getPaddingLeft();
		int pr = mEdit.getPaddingRight();

		// change background to the given shape.
		mEdit.setBackgroundResource(res);

		// re-apply back saved paddings.
		mEdit.setPadding(pl, pt, pr, pb);
	}

	
	/**
	 * Returns true if warning box is visible, otherwise returns false.
	 * 
	 * @return
	 */
	public boolean isWarningEnabled() {

		// The warning counts as enabled only while the TextView is VISIBLE, so INVISIBLE or GONE
		// both read as false.
		return (mWarning.getVisibility() == VISIBLE) ? true : false;
	}
	
	/**
	 * Returns the edittext element of this editbox. This must be used only in special case, such as changing font.
	 * 
	 * @return
	 */
	public EditText getEditText() {
		return mEdit;
	}
	
	/**
	 * Returns warning text view of this editbox. This must be used only in special case, such as changing font.
	 * 
	 * @return
	 */
	public TextView getWarningText() {
		return mWarning;
	}
}
