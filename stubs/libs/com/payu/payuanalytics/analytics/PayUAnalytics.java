// Stand-in for the PayU analytics library: no registry serves it, and an analytics service is not
// rebuilt here. It sends nothing; each event goes to the Android log under the cache's name.
package com.payu.payuanalytics.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayUAnalytics {

    private static final Map<String, PayUAnalytics> INSTANCES = new HashMap<>();
    private final String name;

    private PayUAnalytics(String name) {
        this.name = name;
    }

    public static synchronized PayUAnalytics getInstance(Context context, String name) {
        PayUAnalytics analytics = INSTANCES.get(name);
        if (analytics == null) {
            analytics = new PayUAnalytics(name);
            INSTANCES.put(name, analytics);
        }
        return analytics;
    }

    public void log(String event) {
        Log.d(name, event);
    }
}
