/*
 * Hosts StudentLeaveRequestsTabFragment in the fragment container under a "Leaves" toolbar; the
 * activity holds no data itself.
 */
package com.renrira.ssms.student;

import android.os.Bundle;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.student.fragments.StudentLeaveRequestsTabFragment;

/**
 * The signed-in student's leave requests.
 */
public class LeaveRequestsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setupGenericToolbar("Leaves");
        // Added only on first creation, because after recreation the fragment manager already
        // holds the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new StudentLeaveRequestsTabFragment()).commit();
        }
    }
}
