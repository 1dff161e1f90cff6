/*
 * Shows the "student_attendance" member as the shared Present, Absent, On leave and Total rows, as
 * plain numbers.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StudentAttendanceDashboardWidget extends SuperWidget {
    public StudentAttendanceDashboardWidget() {
        super("student_attendance", "Student attendance today");
    }

    @Override
    protected void bind(JsonElement part) {
        attendance(part);
    }
}
