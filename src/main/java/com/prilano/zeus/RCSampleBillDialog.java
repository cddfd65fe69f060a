/*
 * Builds a dialog from the rc_dialog_sample_bill layout whose close button dismisses it. The
 * fragment keeps no fields, so the dialog is rebuilt the same way each time it is created.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

/**
 * This class represents a dialog for showing sample bill.
 */
public class RCSampleBillDialog extends DialogFragment {           
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());        
        LayoutInflater inflater = getActivity().getLayoutInflater();        
        
        View v = inflater.inflate(
                RCResource.getLayoutID(getActivity(), "rc_dialog_sample_bill"), null);
        
        // Clearing the root view's background makes any area the layout does not paint
        // see-through.
        v.setBackgroundResource(android.R.color.transparent);
        
        ImageButton btClose = (ImageButton) v.findViewById(
               RCResource.getID(getActivity(), "rc_button_close"));
        
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog from getDialog also removes this DialogFragment.
                getDialog().dismiss();
            }
        });
        
        builder.setView(v);           
        return builder.create();
    }
}
