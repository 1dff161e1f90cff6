/*
 * Wraps a single non-cancelable spinner dialog that is built lazily on first show and reused
 * afterwards. show and hide check the current state first, so repeated calls do nothing extra.
 */
package com.renrira.ssms.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import com.renrira.ssms.R;

public class DialogProgressBarUtils {

    private Dialog mDialog;
    private Context context;

    public DialogProgressBarUtils(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * The message is ignored; this shows the same plain spinner.
     */
    public void show(String message) {
        show();
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.ProgressDialogTheme);
            mDialog.setContentView(R.layout.dialog_progress_bar);
            ProgressBar progressBar = mDialog.findViewById(R.id.progressBar);
            // MULTIPLY blends the spinner's drawable with the primary dark colour.
            progressBar.getIndeterminateDrawable().setColorFilter
                    (Util.getColor(context, R.color.colorPrimaryDark),
                            PorterDuff.Mode.MULTIPLY);

            // The back key and outside taps cannot close it; only hide does.
            mDialog.setCancelable(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
