// Stand-in for the PayU PhonePe module that the UPI SDK's handler c/c.java loads by name: no
// registry serves it, and no wallet app is present here. It reports through the handler's
// InvocationHandler, by the method names that c/c.java reads: the wallet is never available, and
// a payment fails, so nothing is paid.
package com.payu.phonepe;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class PhonePeWrapper {

    interface Callback {
        void onPaymentOptionInitialisationFailure(String message);

        void onPaymentOptionFailure(String payuResponse);
    }

    private final Callback callback;

    PhonePeWrapper(InvocationHandler handler) {
        callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(), new Class<?>[]{Callback.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String key, String amount) {
        callback.onPaymentOptionInitialisationFailure("PhonePe is not available on this device");
    }

    public void makePayment(Activity activity, String postData, Boolean userCacheEnabled, View progressView) {
        callback.onPaymentOptionFailure("{\"status\":\"failure\",\"error\":\"PhonePe is not available on this device\"}");
    }
}
