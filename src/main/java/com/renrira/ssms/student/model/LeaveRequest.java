/*
 * Holds a leave request's key, date range, reason and status as read from the server, with a check
 * for the pending state.
 */
package com.renrira.ssms.student.model;

import java.util.Date;

/**
 * A leave the student has asked for, as the server pages them.
 */
public class LeaveRequest {

    public static final String STATUS_PENDING = "Pending";

    private long pk;
    private Date from_date;
    private Date to_date;
    private String reason;
    private String status;

    public long getPk() {
        return pk;
    }

    public Date getFrom_date() {
        return from_date;
    }

    public Date getTo_date() {
        return to_date;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The check ignores case, so "PENDING" counts too; a null status is not pending.
     */
    public boolean isPending() {
        return STATUS_PENDING.equalsIgnoreCase(status);
    }
}
