/*
 * Shows the "total" value of the "student_strength" member as a single plain Students row, 0 when
 * that value is absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StudentStrengthDashboardWidget extends SuperWidget {
    public StudentStrengthDashboardWidget() {
        super("student_strength", "Student strength");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, false, "total", "Students");
    }
}
