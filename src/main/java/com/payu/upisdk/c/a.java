/*
 * Starts GPay payments and availability checks by loading com.payu.gpay.GPayWrapper at run time,
 * constructing it with the InvocationHandler g, and calling its makePayment or
 * checkForPaymentAvailability by name. The wrapper reports back by calling g.invoke with a method
 * name. g matches that name case-insensitively and forwards the result to a_4; for payment
 * outcomes it also logs to PayUAnalytics and finishes the activity. The payment method sets d, e
 * and c, which the outcome branches read, so it has to run before those callbacks arrive. Payments
 * reuse the wrapper held in b_3, but each availability check replaces it.
 */
package com.payu.upisdk.c;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.b_2;
import com.payu.upisdk.bean.UpiConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class a extends b {

    /**
     * Wrapper instance, typed Object because its class is only resolved at run time; stays null if
     * loading it fails.
     */
    private Object b_3;
    /**
     * Config of the current payment; the outcome callbacks read its post data when logging.
     */
    private UpiConfig e;
    /**
     * Weak reference so the activity can be collected while the wrapper works; every use checks
     * get() for null first.
     */
    private WeakReference<Activity> d;
    private com.payu.upisdk.util.b f;
    private PayUAnalytics c;

    public final void a(final Activity activity, final UpiConfig upiConfig) {
        
        try {
            // a_4 is refreshed from b_2.SINGLETON.g only when both are non-null; otherwise the
            // value already held is kept.
            if (b_2.SINGLETON != null && b_2.SINGLETON.g != null) {
                a_4 = b_2.SINGLETON.g;
            }


            // Builds the wrapper only when none exists yet; if loading fails, b_3 stays null and
            // getMethod below throws, which lands in the catch.
            if (b_3 == null) {
                a();
            }
            d = new WeakReference<>(activity);
            f = new com.payu.upisdk.util.b();
            this.e = upiConfig;
            c = PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + " Postdata " + upiConfig.getPayuPostData());
            com.payu.upisdk.util.b.f("com.payu.gpay.GPay");
            // makePayment is looked up on the GPay wrapper by reflection
            Method makePayment = b_3.getClass().getMethod("makePayment", android.app.Activity.class, String.class, View.class);
            // Exceptions thrown inside the wrapper arrive as InvocationTargetException, whose
            // message may be null; null + "" yields the text "null" passed to onPaymentFailure.
            makePayment.invoke(b_3, activity, upiConfig.getPayuPostData(),upiConfig.getProgressDialogCustomView());
        } catch (Exception e) {
            com.payu.upisdk.util.a.a("Class name " + getClass().getCanonicalName() + " Exception " + e.getMessage());
            e.printStackTrace();
            if (a_4 != null)
                a_4.onPaymentFailure(e.getMessage() + "", "");
            // Any failure before or during the call closes the calling activity, unless it is
            // already finishing.
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
    }


    // Receives the GPay wrapper's callbacks by method name
    private InvocationHandler g = new InvocationHandler() {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Each argument is turned into text with + "", so a null argument becomes "null"; the
            // success branch forwards both args[0] and args[1].
            if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {
                if (d != null && d.get() != null)
                    c.log(com.payu.upisdk.util.b.a(d.get().getApplicationContext(), "trxn_status_upi_sdk", "success_transaction_upi_sdk_gpay", com.payu.upisdk.util.b.a(e.getPayuPostData(), "key"), com.payu.upisdk.util.b.a(e.getPayuPostData(), "txnId")));
                if (a_4 != null)
                    a_4.onPaymentSuccess(args[0] + "", args[1] + "");
                if (d != null && d.get() != null && !d.get().isFinishing())
                    d.get().finish();

            } else if (method.getName().equalsIgnoreCase("onPaymentFailure")) {
                if (d != null && d.get() != null)
                    c.log(com.payu.upisdk.util.b.a(d.get().getApplicationContext(), "trxn_status_upi_sdk", "failure_transaction_upi_sdk_gpay", com.payu.upisdk.util.b.a(e.getPayuPostData(), "key"), com.payu.upisdk.util.b.a(e.getPayuPostData(), "txnId")));
                com.payu.upisdk.util.a.a("Classname :" + getClass().getCanonicalName() + " PAYMENT_OPTION_FAILURE");
                if (a_4 != null)
                    a_4.onPaymentFailure(args[0] + "", args[1] + "");
                if (d != null && d.get() != null && !d.get().isFinishing())
                    d.get().finish();
            } else if (method.getName().equalsIgnoreCase("onPaymentInitialisationSuccess")) {
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "ispaymentoption available init sucess upidk GpayWrapper");
                if (a_4 != null)
                    a_4.isPaymentOptionAvailable(true, PaymentOption.TEZ);
                // Runs whether or not a_4 is set, passing TEZ's payment name to b_2.SINGLETON.a.
                b_2.SINGLETON.a(PaymentOption.TEZ.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onPaymentInitialisationFailure")) {
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + a_4);
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                // Unlike the success branch, which passes the PaymentOption constant, this passes
                // its name string, so a different isPaymentOptionAvailable overload is used.
                if (a_4 != null)
                    a_4.isPaymentOptionAvailable(false, PaymentOption.TEZ.getPaymentName());
                b_2.SINGLETON.b(PaymentOption.TEZ.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onGpayErrorReceived")) {
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + a_4);
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                // args[0] must be an Integer; any other type throws ClassCastException out of
                // invoke.
                if (a_4 != null)
                    a_4.onUpiErrorReceived((Integer) args[0], args[1] + "");
            }
            // Names that match no branch are ignored.
            return null;
        }
    };

    /**
     * Loads GPayWrapper with this class's loader and calls its constructor that takes an
     * InvocationHandler. The constructor is made accessible so a non-public one also works. Any
     * failure, such as the class being absent, is only printed and leaves b_3 unchanged.
     */
    private void a() {
        try {
            final Class<?> wrapperClass = a.class.getClassLoader().loadClass("com.payu.gpay.GPayWrapper");
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            constructor.setAccessible(true);
            this.b_3 = constructor.newInstance(this.g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body; calls through this overload have no effect.
     */
    @Override
    public final void a(final Activity activity, final String s) {

    }

    @Override
    public final void a(Context context, String paymentOptionHash, String userCredential, String amount) {
        if (b_2.SINGLETON != null && b_2.SINGLETON.g != null) {
            a_4 = b_2.SINGLETON.g;
        }
        try {
            // Always builds a new wrapper, replacing any instance an earlier payment created.
            a();
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key " + userCredential + "\nUser credentials " + amount);
            // Despite the variable name, this resolves checkForPaymentAvailability; its answer
            // comes back later through g's initialisation branches.
            Method makePayment = b_3.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            makePayment.invoke(b_3, context, paymentOptionHash, userCredential, amount);
        } catch (Exception e) {
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "checkForPaymentOptionAvailability exception " + e.getMessage());
            e.printStackTrace();
        }
    }
}
