package com.renrira.ssms.model;

import com.renrira.ssms.common.model.StaffProfile;

/**
 * The profiles stored with a mobile number, for the forgot-password picker.
 */
public class ForgotPasswordResponse {

    private StudentProfile[] students;
    private StaffProfile[] staffs;
    private String message;

    public StudentProfile[] getStudents() {
        return students;
    }

    public StaffProfile[] getStaffs() {
        return staffs;
    }

    public String getMessage() {
        return message;
    }
}
