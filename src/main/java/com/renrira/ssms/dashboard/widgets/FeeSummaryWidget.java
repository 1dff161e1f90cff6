/*
 * Shows the "fee_summary" member as three rupee rows, Total fee, Paid and Balance, in that order,
 * each 0 when absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class FeeSummaryWidget extends SuperWidget {
    public FeeSummaryWidget() {
        super("fee_summary", "Fee summary");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, true, "total", "Total fee", "paid", "Paid", "balance", "Balance");
    }
}
