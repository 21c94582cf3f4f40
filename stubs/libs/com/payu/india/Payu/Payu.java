// Stand-in for the PayU payment SDK's entry point: no registry serves it, and a billing service is
// not rebuilt here. It only keeps the context that the app hands in.
package com.payu.india.Payu;

import android.content.Context;

public class Payu {

    private static Context context;

    public static void setInstance(Context context) {
        Payu.context = context.getApplicationContext();
    }
}
