/*
 * Shows a dialog telling the user the installed version is older than a given latest version, with
 * an Update button that opens the app store and, unless the update is required, a Skip button. The
 * required flag is fixed at construction and decides both whether the dialog can be cancelled and
 * whether Skip is visible. showDialog builds the content and wires the buttons, and dismissDialog
 * closes it.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.renrira.ssms.R;

public class DialogAppVersionWarningUtils {

    private Dialog mDialog;
    private final boolean mustRequired;
    private Activity activity;
    private MaterialButton mDialogOKButton;
    private MaterialButton mDialogCancelButton;

    public DialogAppVersionWarningUtils(Activity currentActivity, boolean mustRequired) {
        activity = currentActivity;
        this.mustRequired = mustRequired;
    }

    public void showDialog(String latestVersion) {

        // The Dialog is created once and reused. Each call to setContentView replaces its views,
        // so the buttons are looked up again and their listeners reattached on every call.
        if (mDialog == null) {
            mDialog = new Dialog(activity);
        }
        mDialog.setContentView(R.layout.dialog_app_version_warning);
        // When the update is required, back presses and taps outside the dialog don't close it.
        mDialog.setCancelable(!mustRequired);

        TextView warningText = mDialog.findViewById(R.id.dialog_universal_warning_text);
        // The current version shown is the installed one's name; latestVersion comes from the caller.
        String installedVersion;
        try {
            // A missing package info for the app's own package name becomes an unchecked
            // exception, so showDialog never returns without a version to show.
            installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        warningText.setText(String.format("You are using an older version (%s) of app. Latest version is (%s). To get latest version click on Update button.",installedVersion ,latestVersion));
        mDialogOKButton = mDialog.findViewById(R.id.update_app_button);
        mDialogCancelButton = mDialog.findViewById(R.id.skip_button);

        mDialog.show();

        mDialogCancelButton.setVisibility(mustRequired ? View.GONE : View.VISIBLE);

        // This runs after the button lookups above, because the listeners go on the views from the
        // current content.
        initDialogButtons();
    }

    private void initDialogButtons() {
        mDialogOKButton.setOnClickListener(view -> {
            Util.goToAppStore(activity);
        });
        mDialogCancelButton.setOnClickListener(view -> mDialog.dismiss());
    }



    /**
     * Call this only after showDialog, which creates mDialog.
     */
    public void dismissDialog() {
        mDialog.dismiss();
    }
}
