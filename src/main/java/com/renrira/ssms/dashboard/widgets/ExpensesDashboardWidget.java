/*
 * Shows the "expenses" member of the dashboard data as a rupee Amount row, then a plain Entries
 * row from "count", each 0 when absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class ExpensesDashboardWidget extends SuperWidget {
    public ExpensesDashboardWidget() {
        super("expenses", "Expenses");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, true, "amount", "Amount");
        figures(part, false, "count", "Entries");
    }
}
