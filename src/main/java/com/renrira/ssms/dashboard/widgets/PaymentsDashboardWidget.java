/*
 * Shows the "payments" member as a rupee Amount row, then a plain Entries row from "count", each 0
 * when absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class PaymentsDashboardWidget extends SuperWidget {
    public PaymentsDashboardWidget() {
        super("payments", "Payments");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, true, "amount", "Amount");
        figures(part, false, "count", "Entries");
    }
}
