/*
 * Reads the "Activity" string extra from each broadcast, opens the app's private shared
 * preferences, and compares the extra case-insensitively against "PathologyLabTestList".
 */
package com.valvavio.patientfacingapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PathologyLabBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences appPreference;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get String data from intent
        String fromActivity = intent.getStringExtra("Activity");
        appPreference = context.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        if (fromActivity.equalsIgnoreCase("PathologyLabTestList")) {

        }

    }
}
