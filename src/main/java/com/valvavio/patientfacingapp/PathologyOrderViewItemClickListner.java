/*
 * Callback the order list adapter uses to report cancel, file, order-body and load-more taps.
 */
package com.valvavio.patientfacingapp;

import android.view.View;

public interface PathologyOrderViewItemClickListner {
    void onItemClick(View view, int position, String mark, int orderId, int orderType, String fileUrl, String source, String condition);
}
