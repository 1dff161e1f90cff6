/*
 * Wraps a DialogStudentSelectorUtils picker in a DialogFragment. The constructor builds the
 * selector from the activity, the progress indicator and the mobile value, and the two setters
 * store the profile lists. onCreateDialog passes both lists as arrays, with the child fragment
 * manager, to the selector and returns the dialog it builds.
 */
package com.renrira.ssms.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renrira.ssms.Interfaces.IProgressIndicator;
import com.renrira.ssms.common.model.StaffProfile;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.util.DialogStudentSelectorUtils;

import java.util.List;

/**
 * The student/staff picker of DialogStudentSelectorUtils as a fragment: its pages live in this
 * fragment's child fragment manager, which finds the picker's pager inside the dialog.
 */
public class UsersListDialogFragment extends DialogFragment {

    /**
     * Built once in the constructor and reused whenever the dialog is created.
     */
    private final DialogStudentSelectorUtils selector;
    private List<StaffProfile> staffList;
    private List<StudentProfile> studentProfileList;

    public UsersListDialogFragment(AppCompatActivity activity, IProgressIndicator progressIndicator, String mobile) {
        selector = new DialogStudentSelectorUtils(activity, progressIndicator, mobile);
    }

    /**
     * Both lists must be set before the dialog is created, since onCreateDialog converts each of
     * them to an array.
     */
    public void setStaffList(List<StaffProfile> staffList) {
        this.staffList = staffList;
    }

    public void setStudentProfileList(List<StudentProfile> studentProfileList) {
        this.studentProfileList = studentProfileList;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // toArray with a zero-length array returns an array of the right type, sized to the list.
        return selector.showDialog(getChildFragmentManager(), staffList.toArray(new StaffProfile[0]),
                studentProfileList.toArray(new StudentProfile[0]));
    }
}
