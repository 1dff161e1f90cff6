/*
 * Shows the "pending" value of the "pending_staff_leave_requests" member as a single plain Pending
 * row, or 0 when that value is absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class PendingStaffLeaveRequestsDashboardWidget extends SuperWidget {
    public PendingStaffLeaveRequestsDashboardWidget() {
        super("pending_staff_leave_requests", "Pending staff leave requests");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, false, "pending", "Pending");
    }
}
