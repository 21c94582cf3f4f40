/*
 * Receives the tapped view and the row position when a row's PDF text is clicked.
 */
package com.valvavio.patientfacingapp;

import android.view.View;

public interface LibraryListClickeListner {
    void onItemClick(View v, int position);
}
