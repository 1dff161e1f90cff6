/*
 * Shows the "today_fee_collection" member as a rupee Collected row from "amount", then a plain
 * Entries row from "count", each 0 when absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class TodayFeeCollectionDashboardWidget extends SuperWidget {
    public TodayFeeCollectionDashboardWidget() {
        super("today_fee_collection", "Fee collection today");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, true, "amount", "Collected");
        figures(part, false, "count", "Entries");
    }
}
