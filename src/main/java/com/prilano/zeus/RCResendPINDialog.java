/*
 * Builds a dialog that shows the phone number a PIN was sent to and offers three buttons: resend
 * the PIN, re-enter the wireless number, or cancel. The owner must call setPhoneNumber and
 * setResendPINListener before the dialog is shown, since onCreateDialog reads both fields when it
 * builds the view. Resend and re-enter call the matching RCResendPINDialogListener method, when a
 * listener is set, and then dismiss the dialog; cancel only dismisses it.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * This class represents a dialog for resending PIN.
 * 
 */
public class RCResendPINDialog extends DialogFragment {

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setResendPINListener(RCResendPINDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(RCResource.getLayoutID(getActivity(), "rc_dialog_resend_pin"), null);

        TextView textPhone = (TextView) v.findViewById(RCResource.getID(getActivity(), "rc_resendpin_number"));
        // A null number leaves the text view empty rather than failing.
        textPhone.setText(mPhoneNumber);

        Button btResendPIN = (Button) v.findViewById(RCResource.getID(getActivity(), "rc_resendpin_pin"));
        btResendPIN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; without one the buttons still close the dialog.
                if (mListener != null) {
                    mListener.onPINResend();
                }
                // The callback runs first, so the owner starts its request or activity before the
                // dialog goes away.
                getDialog().dismiss();
            }
        });

        Button btReenterWireless = (Button) v.findViewById(RCResource.getID(getActivity(), "rc_resendpin_wireless"));
        btReenterWireless.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReEnterWirelessNumber();
                }
                getDialog().dismiss();
            }
        });

        Button btCancel = (Button) v.findViewById(RCResource.getID(getActivity(), "rc_resendpin_cancel"));
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel calls no listener method, so the owner is not told the dialog was closed.
                getDialog().dismiss();
            }
        });

        builder.setView(v);
        return builder.create();
    }

    private RCResendPINDialogListener mListener;
    private String mPhoneNumber;
}
