/*
 * Dashboard widget for the "student_absent_report" part, titled "Absent students today"; bind
 * passes the part to people with "Nobody is absent" as its text.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class AbsentReportWidget extends SuperWidget {
    public AbsentReportWidget() {
        super("student_absent_report", "Absent students today");
    }

    @Override
    protected void bind(JsonElement part) {
        people(part, "Nobody is absent");
    }
}
