/*
 * Builds an alert dialog from a custom layout that shows a wireless-number message, with an error
 * code appended in parentheses, and a retry button. The caller sets the code and the listener
 * before the dialog is created. Clicking retry hands the dialog to the listener; the dialog does
 * not dismiss itself on click.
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

public class RCNonRogersWirelessNumberDialog extends DialogFragment {

    /**
     * Stays empty unless setErrorCode runs, in which case the text ends in " ()"; a code of 404
     * gives " (404)" instead.
     */
    private String mCode = "";
    private RCNRWNDialogListener mListener;

    public void setErrorCode(int code) {
        mCode = Integer.valueOf(code).toString();
    }

    public void setListener(RCNRWNDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Resources res = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(RCResource.getLayoutID(context,
                "rc_dialog_non_rogers_ctn"), null);

        TextView text = (TextView) v.findViewById(
                RCResource.getID(context, "rc_nrwn_text"));
        // The text view is null-checked, but the retry button below is used without a check, so
        // the layout must contain it.
        if (text != null) {
            text.setText(res.getString(RCResource.getStringID(context, "rc_nrwn_content")) +
                    " (" + mCode + ")");
        }

        Button btReenter = (Button) v.findViewById(RCResource.getID(getActivity(),
                "rc_button_retry"));
        btReenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the dialog stays open.
                if (mListener != null)
                    mListener.onReEnterWirelessNumber(getDialog());
            }
        });
        builder.setView(v);

        return builder.create();
    }
}
