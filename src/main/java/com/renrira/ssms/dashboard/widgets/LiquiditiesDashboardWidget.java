/*
 * Shows the "liquidity" member as two rupee rows, Cash in hand and Bank balance, each 0 when its
 * value is absent.
 */
package com.renrira.ssms.dashboard.widgets;

import com.google.gson.JsonElement;

public class LiquiditiesDashboardWidget extends SuperWidget {
    public LiquiditiesDashboardWidget() {
        super("liquidity", "Liquidity");
    }

    @Override
    protected void bind(JsonElement part) {
        figures(part, true, "cash", "Cash in hand", "bank", "Bank balance");
    }
}
