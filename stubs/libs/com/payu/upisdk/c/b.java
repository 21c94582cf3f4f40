// Stand-in for the PayU UPI SDK's base of its wallet handlers (c/a.java for Google Pay, c/c.java
// for PhonePe, both first-commit files): no registry serves it. It holds the merchant's callback
// (a_4) and the two calls that each handler answers.
package com.payu.upisdk.c;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.UpiCallback;

public abstract class b {

    protected UpiCallback a_4;

    public abstract void a(Activity activity, String s);

    /** Asks the wallet whether it can pay; the answer comes to a_4.isPaymentOptionAvailable. */
    public abstract void a(Context context, String paymentOptionHash, String userCredential, String amount);
}
