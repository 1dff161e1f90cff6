/*
 * Juspay's gateway: the server's order goes to CheckoutActivity, whose result returns with request
 * code 100 and is read by getFormattedData.
 */
package com.renrira.ssms.pg;

import com.google.gson.JsonObject;

import pgstub.CheckoutActivity;

/**
 * Juspay: its checkout answers with request code 100.
 */
public class JuspayPaymentHandler extends PaymentHandler {

    @Override
    public String getGatewayID() {
        return "juspay";
    }

    @Override
    protected void launch(JsonObject order) {
        startGateway(CheckoutActivity.class, order, 100);
    }
}
