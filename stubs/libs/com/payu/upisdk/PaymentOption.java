// Stand-in for the PayU UPI SDK's payment options: no registry serves it. Only the two wallets
// that the handlers c/a.java (TEZ, Google Pay) and c/c.java (PHONEPE) name.
package com.payu.upisdk;

public enum PaymentOption {
    TEZ, PHONEPE;

    public String getPaymentName() {
        return name();
    }
}
