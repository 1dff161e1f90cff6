// Stand-in for Razorpay's PaymentData (the checkout SDK is a billing service that cannot run here).
package com.razorpay;

public class PaymentData {

    private final String orderId;

    public PaymentData(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
