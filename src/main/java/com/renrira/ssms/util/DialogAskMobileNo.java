/*
 * Asks for a mobile number, looks up the profiles registered to it through AppService, and
 * replaces itself with a UsersListDialogFragment listing them. The OK handler passes the trimmed
 * number to fetchProfiles. fetchProfiles shows the shared progress indicator, enqueues the request
 * and hides the indicator on every outcome. The dialog closes when students are found or the user
 * cancels; failures leave it open for another try.
 */
package com.renrira.ssms.util;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.renrira.ssms.Interfaces.IProgressIndicator;
import com.renrira.ssms.R;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.fragments.UsersListDialogFragment;
import com.renrira.ssms.model.ForgotPasswordResponse;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;

import java.util.Arrays;

import retrofit2.Response;

public class DialogAskMobileNo {

    private Dialog mDialog;
    private AppCompatActivity activity;

    private TextInputEditText mobileNoEditor;
    private MaterialButton mDialogOKButton, mDialogCancelButton;
    /**
     * Supplied by the caller; shown before the lookup and hidden in each callback.
     */
    private IProgressIndicator progressIndicator;

    public DialogAskMobileNo(AppCompatActivity activity, IProgressIndicator progressIndicator) {
        this.activity = activity;
        this.progressIndicator = progressIndicator;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
        }

        mDialog.setContentView(R.layout.dialog_ask_mobile_no);
        mDialog.setCancelable(true);
        mDialog.show();

        mobileNoEditor = mDialog.findViewById(R.id.mobile_no_value);
        mDialogOKButton =  mDialog.findViewById(R.id.ok_button);
        mDialogCancelButton =mDialog.findViewById(R.id.cancel_button);

        initDialogButtons();
    }

    private void initDialogButtons(){
        mDialogOKButton.setOnClickListener(view -> {
            String mobileNo = mobileNoEditor.getText().toString();
            // Blank or whitespace-only input does nothing and keeps the dialog open.
            if (mobileNo.trim().length() <= 0)
                return;
            fetchProfiles(mobileNo.trim());
        });
        // Dismiss Dialog
        mDialogCancelButton.setOnClickListener(view -> mDialog.dismiss());
    }

    private void fetchProfiles(String mobileNo) {
        progressIndicator.showProgress("Loading..");
        AppService service = ServiceLoader.createService(AppService.class);
        service.profileByMobileNo("mobile", mobileNo).enqueue(new CallbackHandlerImpl<ForgotPasswordResponse>(activity, true, true, ForgotPasswordResponse.class) {
            @Override
            protected void failure(Throwable t) {
                Log.e("failure",mobileNo);
                progressIndicator.hideProgress();
            }

            @Override
            protected void failure(Response<ZResponse> errorResponse) {
                Log.e("failure1",mobileNo);
                progressIndicator.hideProgress();
            }

            @Override
            protected void success(ForgotPasswordResponse body) {
                progressIndicator.hideProgress();
                // Only the student array decides the outcome: a response without students falls
                // through to the message toast even if it lists staff.
                if (body.getStudents() != null && body.getStudents().length > 0) {
                    DialogAskMobileNo.this.dismissDialog();
                    UsersListDialogFragment dialog = new UsersListDialogFragment(activity, progressIndicator, mobileNo);

                    dialog.setStaffList(Arrays.asList(body.getStaffs()));
                    dialog.setStudentProfileList(Arrays.asList(body.getStudents()));

                    // Any fragment already tagged "dialog" is removed in the same transaction, so
                    // the new list replaces it instead of stacking on top; addToBackStack lets the
                    // back key undo the transaction.
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    dialog.show(ft, "dialog");

                } else {
                    // The lookup succeeded but found no students; the dialog stays open and the
                    // server's message is shown as a toast.
                    Toast.makeText(activity.getApplicationContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lets the anonymous callback close the dialog held by the outer instance.
     */
    private void dismissDialog(){
        mDialog.dismiss();
    }

}
