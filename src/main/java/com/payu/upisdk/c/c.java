/*
 * Starts PhonePe payments and availability checks by loading com.payu.phonepe.PhonePeWrapper at
 * run time, constructing it with the InvocationHandler g, and invoking its makePayment or
 * checkForPaymentAvailability by name. The wrapper reports back through g.invoke, which matches
 * the method name case-insensitively and forwards results to a_4; for payment outcomes it also
 * logs to PayUAnalytics and finishes the activity. The payment method sets d, e and c_2, which
 * those outcome branches read, so it must run before they arrive. Each availability check replaces
 * the wrapper held in b_3.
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

public class c extends b {

    /**
     * Wrapper instance, typed Object because its class is only known at run time; stays null if
     * loading fails.
     */
    private Object b_3;
    private UpiConfig e;
    private WeakReference<Activity> d;
    private com.payu.upisdk.util.b f;
    private PayUAnalytics c_2;

    public final void a(final Activity activity, final UpiConfig upiConfig) {
        
        try {
            // a_4 is taken from b_2.SINGLETON.g only when both are non-null; otherwise the current
            // value stays.
            if (b_2.SINGLETON != null && b_2.SINGLETON.g != null) {
                a_4 = b_2.SINGLETON.g;
            }
            // Created once and reused by later payments; if creation fails, the getMethod call
            // below throws into the catch.
            if (b_3 == null) {
                a();
            }
            d = new WeakReference<>(activity);
            f = new com.payu.upisdk.util.b();
            this.e = upiConfig;
            c_2 = PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + " Postdata " + upiConfig.getPayuPostData());
            com.payu.upisdk.util.b.f("com.payu.phonepe.PhonePe");
            // makePayment is looked up on the PhonePe wrapper by reflection
            Method makePayment = b_3.getClass().getMethod("makePayment", android.app.Activity.class, String.class, Boolean.class, View.class);
            // The lookup names Boolean.class, so it only matches a wrapper method declared with a
            // boxed Boolean parameter; isPhonePeUserCacheEnabled is passed in that slot.
            makePayment.invoke(b_3, activity, upiConfig.getPayuPostData(),upiConfig.isPhonePeUserCacheEnabled(), upiConfig.getProgressDialogCustomView());
        } catch (Exception e) {
            com.payu.upisdk.util.a.a("Class name " + getClass().getCanonicalName() + " Exception " + e.getMessage());
            e.printStackTrace();
            // An InvocationTargetException may carry a null message, which + "" turns into the
            // text "null".
            if (a_4 != null)
                a_4.onPaymentFailure(e.getMessage() + "", "");
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
    }


    // Receives the PhonePe wrapper's callbacks by method name
    private InvocationHandler g = new InvocationHandler() {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // These callback names differ from the payment names the GPay handler matches, and
            // there is no error branch, so any other name is ignored.
            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                if (d != null && d.get() != null)
                    c_2.log(com.payu.upisdk.util.b.a(d.get().getApplicationContext(), "trxn_status_upi_sdk", "success_transaction_upi_sdk_phonepe", com.payu.upisdk.util.b.a(e.getPayuPostData(), "key"), com.payu.upisdk.util.b.a(e.getPayuPostData(), "txnId")));
                if (a_4 != null)
                    a_4.onPaymentSuccess(args[0] + "", null);
                if (d != null && d.get() != null && !d.get().isFinishing())
                    d.get().finish();

            } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                if (d != null && d.get() != null)
                    c_2.log(com.payu.upisdk.util.b.a(d.get().getApplicationContext(), "trxn_status_upi_sdk", "failure_transaction_upi_sdk_phonepe", com.payu.upisdk.util.b.a(e.getPayuPostData(), "key"), com.payu.upisdk.util.b.a(e.getPayuPostData(), "txnId")));
                com.payu.upisdk.util.a.a("Classname :" + getClass().getCanonicalName() + " PAYMENT_OPTION_FAILURE");
                if (a_4 != null)
                    a_4.onPaymentFailure(args[0] + "", null);
                if (d != null && d.get() != null && !d.get().isFinishing())
                    d.get().finish();
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "ispaymentoption available init sucess upidk phonepewrapper");
                // Both initialisation branches pass the PaymentOption constant itself.
                if (a_4 != null)
                    a_4.isPaymentOptionAvailable(true, PaymentOption.PHONEPE);
                // Runs whether or not a_4 is set.
                b_2.SINGLETON.a(PaymentOption.PHONEPE.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk phonepewrapper cbListerenr " + a_4);
                com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                if (a_4 != null)
                    a_4.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
                b_2.SINGLETON.b(PaymentOption.PHONEPE.getPaymentName());
            }
            return null;
        }
    };

    private void a() {
        try {
            // Any load or constructor failure is only printed and leaves b_3 as it was;
            // setAccessible lets a non-public constructor be used.
            final Class<?> wrapperClass = c.class.getClassLoader().loadClass("com.payu.phonepe.PhonePeWrapper");
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            constructor.setAccessible(true);
            this.b_3 = constructor.newInstance(this.g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body; this overload does nothing.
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
            // Always replaces the wrapper, so availability answers come back through a fresh
            // instance bound to g.
            a();
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key " + userCredential + "\nUser credentials " + amount);
            Method makePayment = b_3.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            makePayment.invoke(b_3, context, paymentOptionHash, userCredential, amount);

        } catch (Exception e) {
            // For an InvocationTargetException, getCause is the exception the wrapper threw; no
            // availability callback reaches a_4 on this path.
            com.payu.upisdk.util.a.a("Class Name: " + getClass().getCanonicalName() + "checkForPaymentOptionAvailability exception " + e.getCause());
            e.printStackTrace();
        }
    }
}
