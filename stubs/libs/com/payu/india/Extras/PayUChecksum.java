// Stand-in for the PayU payment SDK's checksum helper: no registry serves it. It computes the
// SHA-512 hashes for real: the payment hash over
// key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||salt (the order PayUMoneyClass
// uses), or, once a command is set, the command hash over key|command|var1|salt.
package com.payu.india.Extras;

import com.payu.india.Model.PostData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PayUChecksum {

    private String key, txnid, amount, productinfo, firstname, email, salt, command, var1;
    private String udf1, udf2, udf3, udf4, udf5;

    public void setKey(String key) { this.key = key; }
    public void setTxnid(String txnid) { this.txnid = txnid; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setProductinfo(String productinfo) { this.productinfo = productinfo; }
    public void setFirstname(String firstname) { this.firstname = firstname; }
    public void setEmail(String email) { this.email = email; }
    public void setSalt(String salt) { this.salt = salt; }
    public void setCommand(String command) { this.command = command; }
    public void setVar1(String var1) { this.var1 = var1; }
    public void setUdf1(String udf1) { this.udf1 = udf1; }
    public void setUdf2(String udf2) { this.udf2 = udf2; }
    public void setUdf3(String udf3) { this.udf3 = udf3; }
    public void setUdf4(String udf4) { this.udf4 = udf4; }
    public void setUdf5(String udf5) { this.udf5 = udf5; }

    public PostData getHash() {
        PostData postData = new PostData();
        String text;
        if (key == null || salt == null) {
            postData.setCode(1);
            postData.setResult("key and salt are required");
            return postData;
        }
        if (command != null) {
            text = key + "|" + command + "|" + or(var1) + "|" + salt;
        } else if (txnid == null || amount == null) {
            postData.setCode(1);
            postData.setResult("txnid and amount are required");
            return postData;
        } else {
            text = key + "|" + txnid + "|" + amount + "|" + or(productinfo) + "|" + or(firstname) + "|"
                    + or(email) + "|" + or(udf1) + "|" + or(udf2) + "|" + or(udf3) + "|" + or(udf4) + "|"
                    + or(udf5) + "||||||" + salt;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            postData.setCode(0);
            postData.setResult(hex.toString());
        } catch (Exception e) {
            postData.setCode(1);
            postData.setResult(e.getMessage());
        }
        return postData;
    }

    private static String or(String value) {
        return value == null ? "" : value;
    }
}
