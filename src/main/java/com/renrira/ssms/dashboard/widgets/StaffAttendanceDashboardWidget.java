/*
 * Shows the "staff_attendance" member as the shared Present, Absent, On leave and Total rows, as
 * plain numbers.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StaffAttendanceDashboardWidget extends SuperWidget {
    public StaffAttendanceDashboardWidget() {
        super("staff_attendance", "Staff attendance today");
    }

    @Override
    protected void bind(JsonElement part) {
        attendance(part);
    }
}
