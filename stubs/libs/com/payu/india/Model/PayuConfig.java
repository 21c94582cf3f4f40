// Stand-in for the PayU payment SDK's configuration: no registry serves it. It carries the
// environment to the payment screen stand-in (PayUBaseActivity).
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {

    private int environment;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
