// Stand-in for the PayU payment SDK's payment screen: no registry serves it, and a billing service
// is not rebuilt here. It takes no payment: it finishes at once and answers unpaid, in the form its
// caller reads. Started by ConfirmOrderActivity (request 100) it returns a "payu_response" JSON
// whose status is "failure"; started by PayUmoneyFlowManager it returns RESULT_OK with a
// TransactionResponse that is FAILED and whose JSON result status is "failure".
// The static switch `paid` answers "success"/SUCCESSFUL instead. ONLY TESTS MAY SET IT: no main
// code and no stand-in sets it.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PayUBaseActivity extends Activity {

    /** Only tests may set this to true; it stays false in the app. */
    public static boolean paid = false;

    /** The PayUmoney flow's parameters (a HashMap) that PayUmoneyFlowManager hands in. */
    public static final String EXTRA_PAYUMONEY_PARAMS = "payumoney_params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> money = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_PAYUMONEY_PARAMS);
            if (money != null) {
                JSONObject result = answer(money.get("key"), money.get("txnid"), money.get("amount"),
                        money.get("productInfo"), money.get("firstName"), money.get("email"));
                TransactionResponse response = new TransactionResponse(
                        paid ? TransactionResponse.TransactionStatus.SUCCESSFUL : TransactionResponse.TransactionStatus.FAILED,
                        new JSONObject().put("result", result).toString(), result.optString("error"));
                data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response);
                setResult(RESULT_OK, data);
            } else {
                PaymentParams params = (PaymentParams) getIntent().getSerializableExtra("payment_params");
                data.putExtra("payu_response", answer(params.getKey(), params.getTxnId(), params.getAmount(),
                        params.getProductInfo(), params.getFirstName(), params.getEmail()).toString());
                setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
            }
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static JSONObject answer(String key, String txnid, String amount, String productinfo,
                                     String firstname, String email) throws JSONException {
        JSONObject result = new JSONObject()
                .put("status", paid ? "success" : "failure")
                .put("key", key).put("txnid", txnid).put("amount", amount)
                .put("productinfo", productinfo).put("firstname", firstname).put("email", email);
        if (!paid) {
            result.put("error", "No payment can be taken here");
        }
        return result;
    }
}
