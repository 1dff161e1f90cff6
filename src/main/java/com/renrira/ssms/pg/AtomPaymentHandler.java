package com.renrira.ssms.pg;

import com.google.gson.JsonObject;
import com.renrira.ssms.util.Constants;

import pgstub.AtomActivity;

/**
 * Atom: its checkout answers with request code ATOM_PAYMENT_GATEWAY_RESPONSE, as key and value
 * arrays.
 */
public class AtomPaymentHandler extends PaymentHandler {

    @Override
    public String getGatewayID() {
        return "atom";
    }

    @Override
    protected void launch(JsonObject order) {
        startGateway(AtomActivity.class, order, Constants.Requests.ATOM_PAYMENT_GATEWAY_RESPONSE);
    }
}
