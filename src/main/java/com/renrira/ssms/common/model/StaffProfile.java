package com.renrira.ssms.common.model;

/**
 * A staff member's profile as the forgot-password lookup sends it.
 */
public class StaffProfile {

    private long pk;
    private String name;
    private String designation;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }
}
