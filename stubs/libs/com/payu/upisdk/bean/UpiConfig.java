// Stand-in for the PayU UPI SDK's payment configuration: no registry serves it. It carries the
// post data ("key=...&txnId=...&...") and the options that the wallet handlers read.
package com.payu.upisdk.bean;

import android.view.View;

public class UpiConfig {

    private String payuPostData;
    private View progressDialogCustomView;
    private boolean phonePeUserCacheEnabled;

    public String getPayuPostData() {
        return payuPostData;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }

    public boolean isPhonePeUserCacheEnabled() {
        return phonePeUserCacheEnabled;
    }
}
