// Stand-in for the PayU UPI SDK's helpers: no registry serves it. f tells whether a wallet's
// class is on the class path; a(postData, name) reads one value of "k=v&k=v" post data; the
// five-argument a builds the analytics event that PayUAnalytics logs.
package com.payu.upisdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;

public class b {

    public static boolean f(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            a.a("Class not found: " + className);
            return false;
        }
    }

    public static String a(String postData, String name) {
        if (postData == null) {
            return null;
        }
        for (String pair : postData.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    public static String a(Context context, String eventKey, String eventValue, String merchantKey, String txnId) {
        try {
            return new JSONObject().put("package", context.getPackageName()).put("event_key", eventKey)
                    .put("event_value", eventValue).put("key", merchantKey).put("txnid", txnId)
                    .put("ts", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return eventKey + ":" + eventValue;
        }
    }
}
