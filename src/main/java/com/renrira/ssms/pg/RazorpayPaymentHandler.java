/*
 * Razorpay's gateway: opens the SDK checkout directly rather than through startGateway.
 */
package com.renrira.ssms.pg;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Razorpay: its checkout answers through the activity's PaymentResultWithDataListener.
 */
public class RazorpayPaymentHandler extends PaymentHandler {

    @Override
    public String getGatewayID() {
        return "razorpay";
    }

    @Override
    protected void launch(JsonObject order) {
        try {
            // Checkout needs an org.json object, so the Gson order is converted through its JSON
            // text.
            new Checkout().open(activity, new JSONObject(order.toString()));
        } catch (JSONException e) {
            // Rethrown unchecked, since launch declares no exceptions.
            throw new IllegalArgumentException(e);
        }
    }
}
