/*
 * Builds a one- or two-button confirmation dialog from a layout that RCResource looks up by name.
 * Callers must set the content, button count, labels and listener before the dialog is shown,
 * because onCreateDialog reads these fields only when it builds the views. Each button calls the
 * listener with true for OK or false for cancel, then dismisses the dialog.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RCSimpleDialog extends DialogFragment {

	private String mTitle = "";
	private String mMessage = "";
	/**
	 * Only the value 1 hides the cancel button; any other number, including 0 or 3, leaves both
	 * buttons visible.
	 */
	private int mNumButtons = 1;
	/**
	 * Null keeps whatever label the layout gives the OK button; the same holds for the cancel text
	 * below.
	 */
	private String mOkButtonText = null;
	private String mCancelButtonText = null;
	private RCSimpleDialogListener mListener;
	
	public RCSimpleDialog() {
	}
	
	/**
	 * Resolves both string resource IDs at once and stores plain strings, so a bad ID fails here
	 * and not when the dialog is built.
	 */
	public void setContent(Resources res, int title, int message) {
		mTitle = res.getString(title);
		mMessage = res.getString(message);
	}
	
	public void setContent(String title, String message) {
		mTitle = title;
		mMessage = message;
	}
	
	public void setNumButtons(int numButtons) {
		mNumButtons = numButtons;
	}
	
	public void setOkButtonText(String text) {
		mOkButtonText = text;
	}

	public void setCancelButtonText(String text) {
		mCancelButtonText = text;
	}

	public void setListener(RCSimpleDialogListener listener) {
		mListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Context context = getActivity();
		 // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent, so the builder's setView attaches the view to the dialog
		// later.
		View v = inflater.inflate(RCResource.getLayoutID(getActivity(), "rc_simple_dialog"), null);
		
		TextView title = (TextView)v.findViewById(RCResource.getID(getActivity(), "rc_dialog_title"));
		TextView message = (TextView)v.findViewById(RCResource.getID(getActivity(), "rc_dialog_message"));
		
		title.setText(mTitle);
		message.setText(mMessage);
		
		Button btOK = (Button)v.findViewById(RCResource.getID(getActivity(), "rc_button_ok"));
		btOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(mListener != null) {
				
					// The listener runs before the dialog is dismissed, so it still sees the
					// dialog open.
					mListener.onButtonClicked(true);
				}
				
				RCSimpleDialog.this.getDialog().dismiss();
			}
		});
		if(mOkButtonText != null) {
			
			btOK.setText(mOkButtonText);
		}
		
		Button btCancel = (Button)v.findViewById(RCResource.getID(getActivity(), "rc_button_cancel"));
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mListener != null) {
				
					mListener.onButtonClicked(false);
				}
				
				RCSimpleDialog.this.getDialog().dismiss();
			}
		});
		if(mCancelButtonText != null) {
			
			btCancel.setText(mCancelButtonText);
		}
		// Hidden with GONE, not INVISIBLE, so the OK button can take the space the cancel button
		// would have used.
		if(mNumButtons == 1) {
			
			btCancel.setVisibility(View.GONE);
		}
	    
		 // Set the dialog layout
		 builder.setView(v);
		 
		 // Create the AlertDialog object and return it
		 return builder.create();
	}

}
