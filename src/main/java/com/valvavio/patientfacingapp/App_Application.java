/*
 * Static holder for one Activity reference that callers set and read; it starts null and keeps
 * whatever was last set, null included.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;

public class App_Application {
    public static final String TAG = App_Application.class.getSimpleName();
    private static Activity mCurrentActivity = null;
    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public static void setCurrentActivity(Activity mCurrentActivity){
        App_Application.mCurrentActivity = mCurrentActivity;
    }
}
