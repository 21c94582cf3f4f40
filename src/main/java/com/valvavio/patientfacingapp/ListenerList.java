/*
 * Keeps an ordered list of listeners and delivers an event by passing each listener to a
 * FireHandler callback. Duplicate listeners are kept and each receives the event; remove drops the
 * first equal entry.
 */
package com.valvavio.patientfacingapp;

import java.util.ArrayList;
import java.util.List;

class ListenerList<L> {

    private List<L> listenerList = new ArrayList<L>();

    public interface FireHandler<L> {
        void fireEvent(L listener);
    }

    public void add (L listener) {
        listenerList.add(listener);
    }

    public void fireEvent (FireHandler<L> fireHandler) {
        // Iterate over a copy so handlers may add or remove listeners
        List<L> copy = new ArrayList<L>(listenerList);
        for (L l : copy) {
            fireHandler.fireEvent(l);
        }
    }

    public void remove (L listener) {
        listenerList.remove(listener);
    }

    public List<L> getListenerList() {
        return listenerList;
    }
}
