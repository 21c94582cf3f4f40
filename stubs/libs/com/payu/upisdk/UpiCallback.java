// Stand-in for the PayU UPI SDK's merchant callback (the type of the handlers' field a_4): no
// registry serves it; the name is this stand-in's own. The merchant overrides what it needs.
// The handlers report availability by option or by option name; the name form is passed on.
package com.payu.upisdk;

public abstract class UpiCallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void isPaymentOptionAvailable(boolean available, PaymentOption paymentOption) {
    }

    public void isPaymentOptionAvailable(boolean available, String paymentName) {
        isPaymentOptionAvailable(available, PaymentOption.valueOf(paymentName));
    }

    public void onUpiErrorReceived(int code, String message) {
    }
}
