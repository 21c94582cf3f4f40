// Stand-in for the PayUmoney SDK's configuration: no registry serves it, and a billing service is
// not rebuilt here. The payment screen stand-in shows no exit confirmation, so the flag is only kept.
package com.payumoney.core;

public class PayUmoneyConfig {

    private static final PayUmoneyConfig INSTANCE = new PayUmoneyConfig();
    private boolean exitConfirmationDisabled;

    public static PayUmoneyConfig getInstance() {
        return INSTANCE;
    }

    public void disableExitConfirmation(boolean disable) {
        exitConfirmationDisabled = disable;
    }
}
