package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvavio.patientfacingapp.payumoney_gateway.AppEnvironment;

import java.util.List;

/**
 * The app's Application object: holds the chosen language code and contact preference for every
 * screen, and answers connectivity and foreground questions.
 */
public class LanguagePreGlobalValue extends Application {
    private String langPreCode;
    private int contactPref;
    public NoInternetConnection noInternetConnection = new NoInternetConnection();

    @Override
    public void onCreate() {
        super.onCreate();
        // The last chosen language survives restarts through the "LanguageCode" preference.
        langPreCode = getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE).getString("LanguageCode", "en");
    }

    public String getLangPreCode() {
        return langPreCode;
    }

    public void setLangPreCode(String langPreCode) {
        this.langPreCode = langPreCode;
    }

    public int getContactPref() {
        return contactPref;
    }

    public void setContactPref(int contactPref) {
        this.contactPref = contactPref;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 0 when this app's process runs in the foreground, 1 when it runs behind another app, 2 when
     * it is not among the running processes at all.
     */
    public int isApplicationInTheBackground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 0 : 1;
                }
            }
        }
        return 2;
    }

    public AppEnvironment getAppEnvironment() {
        return AppEnvironment.SANDBOX;
    }

    /**
     * The dialog shown when an action needs the network and there is none.
     */
    public static class NoInternetConnection {
        public void showDialog(Activity activity) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.no_internet_connection_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
