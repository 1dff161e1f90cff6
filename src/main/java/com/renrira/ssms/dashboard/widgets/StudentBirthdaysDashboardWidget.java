/*
 * Lists the "student_birthdays" array one row per person, name with optional detail, or a single
 * "No birthday today" row when empty.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StudentBirthdaysDashboardWidget extends SuperWidget {
    public StudentBirthdaysDashboardWidget() {
        super("student_birthdays", "Student birthdays today");
    }

    @Override
    protected void bind(JsonElement part) {
        people(part, "No birthday today");
    }
}
