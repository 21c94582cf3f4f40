// Stand-in for the PayU Google Pay module that the UPI SDK's handler c/a.java loads by name: no
// registry serves it, and no wallet app is present here. It reports through the handler's
// InvocationHandler, by the method names that c/a.java reads: the wallet is never available, and
// a payment fails, so nothing is paid.
package com.payu.gpay;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class GPayWrapper {

    interface Callback {
        void onPaymentInitialisationFailure(String message);

        void onPaymentFailure(String payuResponse, String merchantResponse);
    }

    private final Callback callback;

    GPayWrapper(InvocationHandler handler) {
        callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(), new Class<?>[]{Callback.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String key, String amount) {
        callback.onPaymentInitialisationFailure("Google Pay is not available on this device");
    }

    public void makePayment(Activity activity, String postData, View progressView) {
        callback.onPaymentFailure("{\"status\":\"failure\",\"error\":\"Google Pay is not available on this device\"}", null);
    }
}
