/*
 * Wraps a list of order view models under the field response; the getter returns that same
 * reference, which is null until set.
 */
package com.valvavio.patientfacingapp;

import java.util.ArrayList;

public class PathologyOrderViewResponseData {

    ArrayList<PathologyOrderViewModel> response;

    public ArrayList<PathologyOrderViewModel> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<PathologyOrderViewModel> response) {
        this.response = response;
    }
}
