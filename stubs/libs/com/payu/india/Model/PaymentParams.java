// Stand-in for the PayU payment SDK's payment parameters: no registry serves it. A plain holder
// that the app fills and hands to the payment screen stand-in (PayUBaseActivity).
package com.payu.india.Model;

import java.io.Serializable;

public class PaymentParams implements Serializable {

    private String key, amount, productInfo, firstName, email, phone, txnId, surl, furl, notifyURL;
    private String udf1, udf2, udf3, udf4, udf5, userCredentials, offerKey;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getProductInfo() { return productInfo; }
    public void setProductInfo(String productInfo) { this.productInfo = productInfo; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    /**
     * Phone, furl and notifyURL are only stored in this stub, which has no getters for them,
     * unlike the PayU SDK's PaymentParams, whose getPhone, getFurl and getNotifyURL let its
     * payment screen send them.
     */
    public void setPhone(String phone) { this.phone = phone; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getSurl() { return surl; }
    public void setSurl(String surl) { this.surl = surl; }
    public void setFurl(String furl) { this.furl = furl; }
    public void setNotifyURL(String notifyURL) { this.notifyURL = notifyURL; }
    public String getUdf1() { return udf1; }
    public void setUdf1(String udf1) { this.udf1 = udf1; }
    public String getUdf2() { return udf2; }
    public void setUdf2(String udf2) { this.udf2 = udf2; }
    public String getUdf3() { return udf3; }
    public void setUdf3(String udf3) { this.udf3 = udf3; }
    public String getUdf4() { return udf4; }
    public void setUdf4(String udf4) { this.udf4 = udf4; }
    public String getUdf5() { return udf5; }
    public void setUdf5(String udf5) { this.udf5 = udf5; }
    public String getUserCredentials() { return userCredentials; }
    public void setUserCredentials(String userCredentials) { this.userCredentials = userCredentials; }
    public String getOfferKey() { return offerKey; }
}
