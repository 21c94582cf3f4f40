package com.valvavio.patientfacingapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receiver for {@link RecordsActivity#CUSTOM_BROADCAST_ACTION}. The sender names its origin in
 * the "Activity" extra.
 */
public class RecordBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences appPreference;

    @Override
    public void onReceive(Context context, Intent intent) {
        String fromActivity = intent.getStringExtra("Activity");
        appPreference = context.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        // Only "RecordsActivity" is matched, ignoring case.
        if (fromActivity.equalsIgnoreCase("RecordsActivity")) {

        }
    }
}
