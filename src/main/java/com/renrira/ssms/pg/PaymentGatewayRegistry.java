/*
 * Maps a gateway id to a new handler instance on each call.
 */
package com.renrira.ssms.pg;

/**
 * Gives the payment handler of a gateway id from R.array.payment_gateways.
 */
public class PaymentGatewayRegistry {

    public static PaymentHandler get(String gatewayId) {
        // A null id throws NullPointerException, since a String switch dereferences it.
        switch (gatewayId) {
            case "payu":
                return new PayUPaymentHandler();
            case "atom":
                return new AtomPaymentHandler();
            case "juspay":
                return new JuspayPaymentHandler();
            case "razorpay":
                return new RazorpayPaymentHandler();
            // Unknown ids give null, so callers must check before use.
            default:
                return null;
        }
    }
}
