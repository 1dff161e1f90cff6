/*
 * Lists the "staff_on_leave" array one row per person with optional detail, or a single "Nobody is
 * on leave" row when empty.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class StaffOnLeaveDashboardWidget extends SuperWidget {
    public StaffOnLeaveDashboardWidget() {
        super("staff_on_leave", "Staff on leave today");
    }

    @Override
    protected void bind(JsonElement part) {
        people(part, "Nobody is on leave");
    }
}
