/*
 * Keeps one static, unsynchronized listener list for the process; registering twice stores
 * duplicates, removal drops one equal entry, and callers get the live list.
 */
package com.valvavio.patientfacingapp.interfaces;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectListenerManager {

    public static List<NetworkConnectionListener> callBackCollection = new ArrayList<>();
    public static void registerNetworkListener(NetworkConnectionListener listener){
        callBackCollection.add(listener);
    }

    public static void removeNetworkListener(NetworkConnectionListener listener){
        callBackCollection.remove(listener);
    }

    public static List<NetworkConnectionListener> getRegisterListeners(){
        return callBackCollection;
    }
}
