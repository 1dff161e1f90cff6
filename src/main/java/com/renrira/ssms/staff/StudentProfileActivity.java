/*
 * Turns the intent's student and its JSON options string into fragment arguments and hosts
 * StudentProfileDetailTabFragment. Only the three listed keys are copied, each as a boolean. A key
 * missing from the options, or a missing options string, leaves that argument unset.
 */
package com.renrira.ssms.staff;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.staff.fragments.StudentProfileDetailTabFragment;

/**
 * One student's profile (extra "student") for staff; the menu's options (extra "options") may set
 * show_contact, show_credential and editable.
 */
public class StudentProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        StudentProfile student = getIntent().getParcelableExtra("student");
        setupGenericToolbar(student.getName(), true, true, true);
        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the existing one with its arguments, and replacing it would throw away its
        // state.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("student", student);
            JsonObject options = new Gson().fromJson(getIntent().getStringExtra("options"), JsonObject.class);
            for (String key : new String[]{"show_contact", "show_credential", "editable"}) {
                if (options != null && options.has(key)) {
                    // Options of {"editable": true} set editable to true and leave show_contact
                    // and show_credential unset.
                    arguments.putBoolean(key, options.get(key).getAsBoolean());
                }
            }
            StudentProfileDetailTabFragment fragment = new StudentProfileDetailTabFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
