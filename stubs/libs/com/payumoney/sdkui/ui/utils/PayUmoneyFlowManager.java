// Stand-in for the PayUmoney SDK's flow starter: no registry serves it, and a billing service is
// not rebuilt here. It opens the payment screen stand-in (PayUBaseActivity) for a result under
// REQUEST_CODE_PAYMENT; that screen answers unpaid with a TransactionResponse under
// INTENT_EXTRA_TRANSACTION_RESPONSE. The theme and result-screen arguments are not used.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payu.payuui.Activity.PayUBaseActivity;
import com.payumoney.core.PayUmoneySdkInitializer;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int style, boolean overrideResultScreen) {
        Intent intent = new Intent(activity, PayUBaseActivity.class);
        intent.putExtra(PayUBaseActivity.EXTRA_PAYUMONEY_PARAMS, paymentParam.getParams());
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
