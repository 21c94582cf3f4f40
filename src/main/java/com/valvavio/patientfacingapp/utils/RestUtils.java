/*
 * Holds shared string keys for received data and the gateway id.
 */
package com.valvavio.patientfacingapp.utils;

public class RestUtils {

    public static final String TAG_DATA_RECEIVED = "dataReceived";


    public static final String TAG_PAYMENT_GATEWAY_ID = "payment_gateway_id";
}
