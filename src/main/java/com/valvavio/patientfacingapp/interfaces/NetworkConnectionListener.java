/*
 * Callbacks for the network going down and coming back.
 */
package com.valvavio.patientfacingapp.interfaces;

public interface NetworkConnectionListener {
   void onNetworkDisconnect();
   void onNetworkReconnection();
}
