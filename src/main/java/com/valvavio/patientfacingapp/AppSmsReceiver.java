/*
 * Reads raw PDUs from an SMS broadcast, keeps messages whose display originating address equals
 * one fixed sender, and passes each matching body to a single static listener. The listener is set
 * through bindListener, and a message arriving with no listener bound is dropped.
 */
package com.valvavio.patientfacingapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class AppSmsReceiver extends BroadcastReceiver {
    private static SmsListener mListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data  = intent.getExtras();
        Object[] pdus = (Object[]) data.get("pdus");

        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();
            // Exact, case-sensitive match; a message with several PDUs calls the listener once per
            // matching part.
            if(sender.equals("IM-ONEHLT")){
                String messageBody = smsMessage.getMessageBody();
                if(mListener != null) {
                    mListener.messageReceived(messageBody);
                }
            }
        }
    }

    public static void bindListener(SmsListener listener) {
    // Static, so the last bound listener replaces any earlier one, and binding null stops
    // delivery.
    mListener = listener;
    }

    public interface SmsListener {
        public void messageReceived(String message);
    }
}
