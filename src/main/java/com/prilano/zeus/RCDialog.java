/*
 * A DialogFragment that builds an AlertDialog entirely from an RCDialogListener. The listener
 * supplies the title and message resource IDs, how many buttons to show and each button's label,
 * and it receives the click. setListener must be called before the fragment creates its dialog,
 * otherwise onCreateDialog throws IllegalStateException. Each click forwards the matching BUTTON_
 * constant, and AlertDialog dismisses itself after any of these buttons is pressed.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog panel used to display warning/confirmation message. 
 * <p>
 * This class extends {@link DialogFragment} class with no-argument constructor.
 */
public class RCDialog extends DialogFragment {
	
	// predefined button identifiers
	public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
	/**
	 * These mirror DialogInterface's values, so the ID passed to getButtonLabel and
	 * onButtonClicked equals the platform's which argument for the same button.
	 */
	public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

	// application specified listener
	private RCDialogListener mListener;
	
	// dialog creator
	private Context mContext;
	
	/**
	 * Register a listener.
	 * 
	 * @param listener
	 */
	public void setListener(RCDialogListener listener) {
		mListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// mListener must not be null
		if (mListener == null) {
			throw new IllegalStateException("Listener cannot be null");
		}
		
		Context context = getActivity();
		
		// build a dialog with desired buttons
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(mListener.getTitle());
		builder.setMessage(mListener.getMessage());
		
		// number of buttons specified by the listener
		int numButtons = mListener.getNumButtons();
		
		// populate the buttons
		if (numButtons > 0) {
		
			builder.setPositiveButton(mListener.getButtonLabel(RCDialog.BUTTON_POSITIVE), 
									new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mListener.onButtonClicked(RCDialog.BUTTON_POSITIVE);
				}
			});

			// Button count maps as 1 = positive only, 2 = positive and negative, 3 or more = all
			// three; a count of 0 or less leaves the dialog with no buttons at all.
			if (numButtons >= 3) {
				builder.setNeutralButton(mListener.getButtonLabel(RCDialog.BUTTON_NEUTRAL), 
										new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onButtonClicked(RCDialog.BUTTON_NEUTRAL);
					}
				});
			}
			
			if (numButtons >= 2) {
				builder.setNegativeButton(mListener.getButtonLabel(RCDialog.BUTTON_NEGATIVE), 
										new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onButtonClicked(RCDialog.BUTTON_NEGATIVE);
					}
				});
			}
		}
		
		// return the dialog
		return builder.create();
	}
}
