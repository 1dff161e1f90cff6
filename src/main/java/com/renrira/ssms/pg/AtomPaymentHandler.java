package com.renrira.ssms.pg;

import com.google.gson.JsonObject;

import pgstub.AtomActivity;

/**
 * Atom: its checkout answers with request code 102, as key and value arrays.
 */
public class AtomPaymentHandler extends PaymentHandler {

    @Override
    public String getGatewayID() {
        return "atom";
    }

    @Override
    protected void launch(JsonObject order) {
        startGateway(AtomActivity.class, order, 102);
    }
}
