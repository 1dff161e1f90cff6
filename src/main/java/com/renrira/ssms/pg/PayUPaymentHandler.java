/*
 * PayU's gateway: like Juspay it opens CheckoutActivity with request code 100, so only
 * getGatewayID tells the two handlers apart.
 */
package com.renrira.ssms.pg;

import com.google.gson.JsonObject;

import pgstub.CheckoutActivity;

/**
 * PayU: its checkout answers with request code 100.
 */
public class PayUPaymentHandler extends PaymentHandler {

    @Override
    public String getGatewayID() {
        return "payu";
    }

    @Override
    protected void launch(JsonObject order) {
        startGateway(CheckoutActivity.class, order, 100);
    }
}
