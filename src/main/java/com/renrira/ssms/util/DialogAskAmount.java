/*
 * Prompts for a payment amount in a themed dialog and passes any amount at or above a minimum to
 * the ChangePayableAmount listener. showDialog creates the dialog once, re-inflates its layout on
 * every call and then wires both buttons, so the handlers always act on the current views.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.OnlineFeePaymentActivity;

public class DialogAskAmount {

    private Dialog mDialog;
    private Activity activity;
    private double minAmount;
    private OnlineFeePaymentActivity.ChangePayableAmount listener;

    private TextView mDialogOKButton, mDialogCancelButton;
    private EditText amountEditor;

    public DialogAskAmount(double minAmount, Activity activity, OnlineFeePaymentActivity.ChangePayableAmount listener){
        this.minAmount = minAmount;
        this.activity = activity;
        this.listener = listener;
    }


    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
        }

        mDialog.setContentView(R.layout.dialog_ask_amount);
        mDialog.setCancelable(true);
        mDialog.show();

        amountEditor = mDialog.findViewById(R.id.amount);
        mDialogOKButton =  mDialog.findViewById(R.id.ok_button);
        mDialogCancelButton =mDialog.findViewById(R.id.cancel_button);

        initDialogButtons();
    }

    private void initDialogButtons(){
        // The finally block dismisses the dialog on every OK path: blank input, a value below the
        // minimum, an unparsable value or a valid one. Example: with minAmount 500, entering 450
        // shows the "cannot pay less" toast and closes; entering 500 reaches the listener with
        // 500.0.
        mDialogOKButton.setOnClickListener(view -> {
            try {
                String amtString = amountEditor.getText().toString();
                if (amtString.trim().length() <= 0)
                    return;
                try {
                    double amt = Double.parseDouble(amtString);
                    if (minAmount > amt) {
                        Util.showToast(activity, String.format("You cannot pay less than %s", Util.formatRupee(activity, minAmount)));
                    } else {
                        listener.onAmountChange(amt);
                    }
                } catch (Exception e){
                    // A parse failure lands here, and so does any exception thrown by the
                    // listener, since that call is inside the same try.
                    Util.showToast(activity, "Invalid Amount.");
                }
            } finally {
                mDialog.dismiss();
            }
        });
        // Dismiss Dialog
        mDialogCancelButton.setOnClickListener(view -> mDialog.dismiss());
    }


}
