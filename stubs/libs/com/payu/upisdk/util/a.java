// Stand-in for the PayU UPI SDK's debug logger: no registry serves it. It writes to the Android log.
package com.payu.upisdk.util;

import android.util.Log;

public class a {

    public static void a(String message) {
        Log.d("UpiSdk", message);
    }
}
