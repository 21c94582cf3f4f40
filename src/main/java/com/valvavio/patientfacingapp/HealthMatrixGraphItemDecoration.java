/*
 * Pads the first and last items of a horizontal RecyclerView so each can sit in the middle of the
 * screen. The offset is half the screen width minus half the item's layout width, less the item's
 * own margin on that side. Items in between keep the default zero offsets.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class HealthMatrixGraphItemDecoration extends RecyclerView.ItemDecoration {

    private Context ctx;

    public HealthMatrixGraphItemDecoration(Context context) {
        ctx = context;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int sW = (int) (getScreenWidth() / 2.0f);
        // Reads the width declared in the layout params, so the item needs a fixed width. For a
        // 1080 px screen and a 100 px item, padd is 540 - 50 = 490.
        int itemW = view.getLayoutParams().width;

        int padd = (int) (sW - (itemW / 2));

        // RecyclerView child params extend MarginLayoutParams, so this cast holds for attached
        // items.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();


        if (parent.getChildAdapterPosition(view) == 0) {
            Log.d("Start Graph", "#############");
            padd -= layoutParams.leftMargin;
            setupOutRect(outRect, padd, true);
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            Log.d("End Graph", "@@@@@@@@@@@@@@");
            padd -= layoutParams.rightMargin;
            setupOutRect(outRect, padd, false);
        }
    }

    private void setupOutRect(Rect outRect, int padd, boolean isStart) {

        if (isStart) {
            Log.d("Start Graph", "************");
            outRect.left = padd;
        } else {
            outRect.right = padd;
        }
    }

    /**
     * Returns the default display's width in pixels, as obtained through the WindowManager system
     * service.
     */
    private int getScreenWidth() {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        return width;
    }
}
