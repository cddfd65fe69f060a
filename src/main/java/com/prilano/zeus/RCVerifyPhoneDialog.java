/*
 * Shows a dialog that displays a phone number and asks the user to confirm it. setPhoneNumber
 * stores the number in formatted form, and the fixed default is shown if it is never called. OK
 * dismisses the dialog and then passes the number to the listener with its separators removed.
 * Cancel only dismisses the dialog and does not call the listener.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RCVerifyPhoneDialog extends DialogFragment {

	private String mPhoneNumber = "(111) 222-3333";
	private RCVerifyPhoneDialogListener mListener;
	
	public RCVerifyPhoneDialog() {
	}
	
	public void setVerifyPhoneListener(RCVerifyPhoneDialogListener listener) {
		mListener = listener;
	}
	
	public void setPhoneNumber(String number) {
		// Formatting happens here, once, so the dialog shows the formatted text and OK strips it
		// back to digits.
		mPhoneNumber = PhoneNumberUtils.formatNumber(number);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		 // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(RCResource.getLayoutID(getActivity(), "rc_dialog_verify_phone_number"), null);
		
		TextView textPhone = (TextView)v.findViewById(RCResource.getID(getActivity(), "rc_phone_number"));
		textPhone.setText(mPhoneNumber);
		
		Button btOK = (Button)v.findViewById(RCResource.getID(getActivity(), "rc_button_ok"));
		btOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Dismissal comes before the callback, so the listener runs after the dialog has
				// already started to close.
				RCVerifyPhoneDialog.this.getDialog().dismiss();
				
				if(mListener != null) {
					mListener.onPhoneVerified(PhoneNumberUtils.stripSeparators(mPhoneNumber));
				}
			}
		});
		
		Button btCancel = (Button)v.findViewById(RCResource.getID(getActivity(), "rc_button_cancel"));
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				RCVerifyPhoneDialog.this.getDialog().dismiss();
			}
		});
	    
		 // Set the dialog layout
		 builder.setView(v);
		 
		 // Create the AlertDialog object and return it
		 return builder.create();
	}

}
