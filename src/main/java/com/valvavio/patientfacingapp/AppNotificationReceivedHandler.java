/*
 * Logs the additionalData of each received notification and does nothing else with it.
 * String.valueOf logs "null" when there is no data, and only non-null data gets the second log
 * line.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class AppNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private Activity activity;

    public AppNotificationReceivedHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject dataObj = notification.payload.additionalData;
        Log.d("Notification Data", String.valueOf(dataObj));
        if(dataObj!=null) {
            String oneSignalAdditionalData = dataObj.toString();
            Log.d("Notify Data", oneSignalAdditionalData);
        }
    }
}
