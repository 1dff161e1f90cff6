// Stand-in for Razorpay's Checkout (a billing service that cannot run here). It answers unpaid
// (onPaymentError) unless test code sets pgstub.CheckoutActivity.paid.
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

import pgstub.CheckoutActivity;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /**
     * Pays the order of options ("order_id", "notify_url") and answers the activity, which must be
     * a PaymentResultWithDataListener.
     */
    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id");
        PaymentData data = new PaymentData(orderId);
        CheckoutActivity.pay(options.optString("notify_url"), orderId, success -> {
            if (success) {
                listener.onPaymentSuccess("pay_" + orderId, data);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled", data);
            }
        });
    }
}
