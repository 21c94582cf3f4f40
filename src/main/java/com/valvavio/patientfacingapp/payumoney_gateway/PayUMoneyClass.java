/*
 * Turns booking and credential JSON into PayUmoney payment parameters and starts the PayUmoney
 * checkout. launchPayUMoneyFlow reads the customer and invoice fields and builds the params. It
 * then hands them to calculateServerSideHashAndInitiatePayment1, which joins selected fields with
 * pipes, appends the salt, and stores the SHA-512 hex of that text as the merchant hash before the
 * flow starts. A missing JSON field or any other error stops the launch and is shown as a toast.
 */
package com.valvavio.patientfacingapp.payumoney_gateway;

import android.app.Activity;
import android.widget.Toast;

import com.valvavio.patientfacingapp.LanguagePreGlobalValue;
import com.valvavio.patientfacingapp.R;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class PayUMoneyClass {

    private Activity activity;
    private PayUmoneySdkInitializer.PaymentParam mPaymentParams;
    private double payAmount;
    private JSONObject bookDetails,paymentCreds;
    /**
     * Passed to disableExitConfirmation; nothing in this class changes it from false.
     */
    private boolean isDisableExitConfirmation = false;
    public PayUMoneyClass(Activity activity, PayUmoneySdkInitializer.PaymentParam mPaymentParams, String payAmount, JSONObject bookDetails, JSONObject paymentCreds){
        this.activity = activity;
        this.mPaymentParams = mPaymentParams;
        // The amount arrives as text; a non-numeric string throws NumberFormatException from the
        // constructor.
        this.payAmount = Double.parseDouble(payAmount);
        this.bookDetails = bookDetails;
        this.paymentCreds = paymentCreds;
    }

    /**
     * Returns the lowercase hex of the SHA-512 digest of str's bytes in the platform default
     * charset: 64 bytes become 128 characters. If SHA-512 is unavailable, the exception is
     * swallowed and an empty string is returned.
     */
    public static String hashCal(String str) {
        byte[] hashSeq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("SHA-512");
            algorithm.reset();
            algorithm.update(hashSeq);
            byte messageDigest[] = algorithm.digest();


            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 would otherwise give "ffffffff"
                // but yields "ff".
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values so each byte takes two characters; for example, 10
                // gives "a", which is written as "0a".
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }
        }catch (NoSuchAlgorithmException ignored) {}
        return hexString.toString();
    }


    public void launchPayUMoneyFlow(){
        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
        payUmoneyConfig.disableExitConfirmation(isDisableExitConfirmation);
        final PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();

        try {

            String phoneNnumber = bookDetails.getString("phone_number");
            String productDetails = bookDetails.getString("product_details");
            String patientName = bookDetails.getString("patient_name");
            String email = bookDetails.getString("email");
            AppEnvironment appEnvironment = ((LanguagePreGlobalValue) activity.getApplication()).getAppEnvironment();
            // String.valueOf of the parsed double always has a decimal part, so "500" becomes
            // "500.0"; this is also the text the hash covers.
            builder.setAmount(String.valueOf(payAmount))                          // Payment amount
                    .setTxnId(bookDetails.getString("invoice_no"))            // Transaction ID
                    .setPhone(phoneNnumber)               // User Phone number
                    .setProductName(productDetails)                   // Product Name or description
                    .setFirstName(patientName)                              // User First name
                    .setEmail(email)              // User Email ID
                    .setsUrl(appEnvironment.surl())     // Success URL (surl)
                    .setfUrl(appEnvironment.furl())      //Failure URL (furl)
                    .setUdf1("")
                    .setUdf2("")
                    .setUdf3("")
                    .setUdf4("")
                    .setUdf5("")
                    .setUdf6("")
                    .setUdf7("")
                    .setUdf8("")
                    .setUdf9("")
                    .setUdf10("")
                    .setIsDebug(appEnvironment.debug())              // Integration environment - true (Debug)/ false(Production)
                    .setKey(paymentCreds.getString("key"))                        // Merchant key
                    .setMerchantId(paymentCreds.getString("merchant_id"));

            // Replaces whatever params object was given to the constructor.
            mPaymentParams = builder.build();

            // SHA-512 merchant hash is computed here on the device with the merchant salt
            mPaymentParams = calculateServerSideHashAndInitiatePayment1(mPaymentParams);

            PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, activity, R.style.AppTheme_default, true);
        } catch (Exception e) {
            // some exception occurred
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The hash input is key|txnid|amount|productInfo|firstName|email|udf1 through udf5, then six
     * pipes, which make five empty fields, and then the salt. A key absent from the params map
     * adds the text "null".
     */
    private PayUmoneySdkInitializer.PaymentParam calculateServerSideHashAndInitiatePayment1(final PayUmoneySdkInitializer.PaymentParam paymentParam) {

        StringBuilder stringBuilder = new StringBuilder();
        HashMap<String, String> params = paymentParam.getParams();
        stringBuilder.append(params.get("key") + "|");
        stringBuilder.append(params.get("txnid") + "|");
        stringBuilder.append(params.get("amount") + "|");
        stringBuilder.append(params.get("productInfo") + "|");
        stringBuilder.append(params.get("firstName") + "|");
        stringBuilder.append(params.get("email") + "|");
        stringBuilder.append(params.get("udf1") + "|");
        stringBuilder.append(params.get("udf2") + "|");
        stringBuilder.append(params.get("udf3") + "|");
        stringBuilder.append(params.get("udf4") + "|");
        stringBuilder.append(params.get("udf5") + "||||||");
        try{
            // If the salt is missing, the error is only printed and the hash covers the text
            // ending in the pipes.
            stringBuilder.append(this.paymentCreds.getString("salt"));
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        String hash = hashCal(stringBuilder.toString());
        // The given params object is changed in place and returned as is.
        paymentParam.setMerchantHash(hash);

        return paymentParam;
    }
}
