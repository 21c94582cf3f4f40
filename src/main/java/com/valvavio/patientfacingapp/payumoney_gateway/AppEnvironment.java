package com.valvavio.patientfacingapp.payumoney_gateway;

import com.valvavio.patientfacingapp.AppConfigClass;

/**
 * The payment environment that PayUMoneyClass builds its payment with: where the gateway sends
 * the payer after success or failure, and whether it runs in test mode.
 */
public enum AppEnvironment {
    SANDBOX;

    public String surl() {
        return new AppConfigClass().paymentSuccess;
    }

    public String furl() {
        return new AppConfigClass().paymentFailure;
    }

    public boolean debug() {
        return true;
    }
}
