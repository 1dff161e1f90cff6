// Stand-in for Razorpay's PaymentResultWithDataListener: the activity that opens Checkout gets the
// result through it.
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
