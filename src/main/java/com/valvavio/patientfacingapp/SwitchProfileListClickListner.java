package com.valvavio.patientfacingapp;

import android.view.View;

/**
 * Interface to identify clicks in the list
 */

public interface SwitchProfileListClickListner {
    /**
     * Method to perform onClick event
     * @param view
     * @param fileName
     * @param typeSwitch
     * @param userId
     * @param userType
     */
    public void onItemClick(View view, String fileName, String typeSwitch, int userId, int userType);
}
