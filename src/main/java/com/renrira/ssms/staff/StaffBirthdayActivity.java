package com.renrira.ssms.staff;

/**
 * Staff members' upcoming birthdays, paged like the students'.
 */
public class StaffBirthdayActivity extends StudentBirthdayActivity {

    @Override
    public String activityTitle() {
        return "Staff Birthdays";
    }

    @Override
    protected String userType() {
        return "staff";
    }
}
