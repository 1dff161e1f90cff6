/*
 * Shows the "my_attendance" member as the shared attendance rows, Present, Absent, On leave and
 * Total, as plain numbers.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class MyAttendanceDashboardWidget extends SuperWidget {
    public MyAttendanceDashboardWidget() {
        super("my_attendance", "My attendance");
    }

    @Override
    protected void bind(JsonElement part) {
        attendance(part);
    }
}
