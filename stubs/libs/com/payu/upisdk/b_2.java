// Stand-in for the PayU UPI SDK's shared state: no registry serves it. It holds the merchant's
// callback (g) that the handlers take up, and the names of the options found available (a) or
// unavailable (b).
package com.payu.upisdk;

import java.util.HashSet;
import java.util.Set;

public enum b_2 {
    SINGLETON;

    public UpiCallback g;
    private final Set<String> available = new HashSet<>();

    public void a(String paymentName) {
        available.add(paymentName);
    }

    public void b(String paymentName) {
        available.remove(paymentName);
    }
}
