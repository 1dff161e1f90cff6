/*
 * Lists the "staff_birthdays" array one row per person, name with optional detail, or a single "No
 * birthday today" row when empty.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StaffBirthdaysDashboardWidget extends SuperWidget {
    public StaffBirthdaysDashboardWidget() {
        super("staff_birthdays", "Staff birthdays today");
    }

    @Override
    protected void bind(JsonElement part) {
        people(part, "No birthday today");
    }
}
