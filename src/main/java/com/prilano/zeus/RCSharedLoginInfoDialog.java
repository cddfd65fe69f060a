/*
 * Builds an AlertDialog whose only content is a view inflated from the layout resource that
 * RCResource resolves for the name rc_dialog_shared_login_info. The view's background is made
 * transparent, and its OK button, found the same way by name, dismisses this fragment's dialog;
 * the builder adds no title or buttons of its own.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class RCSharedLoginInfoDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    
	    View v = inflater.inflate(RCResource.getLayoutID(getActivity(), "rc_dialog_shared_login_info"), null);
	    v.setBackgroundResource(android.R.color.transparent);
	    
	    Button btOK = (Button)v.findViewById(RCResource.getID(getActivity(), "rc_button_ok"));
	    btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
	    	
	    });
	    
	    builder.setView(v);
	    
	    return builder.create();
	}

}
