package com.valvavio.patientfacingapp;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that picks its span count from a fixed column width instead of a fixed
 * number of columns.
 */
public class HomeShortcutGridLayoutManager extends GridLayoutManager {
    private boolean columnWidthChanged = true;
    private int columnWidth;
    private int lastWidth;
    private int lastHeight;

    public HomeShortcutGridLayoutManager(Context context, int columnWidth) {
        super(context,1);
        setColumnWidth(columnWidth);
    }

    /**
     * Zero, negative and unchanged widths are ignored, so they never force a relayout of spans.
     */
    public void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
       // The span count is recomputed only on the first layout with a size along the columns
       // after a column width or view size change. Example: 1080
       // px wide, no padding, 300 px columns gives 3 spans. Math.max keeps at least 1 span when
       // the space is narrower than one column.
       if (columnWidth > 0 && (getOrientation() == VERTICAL ? getWidth() > 0 : getHeight() > 0)
               && (columnWidthChanged || getWidth() != lastWidth || getHeight() != lastHeight)) {
            int totalSpace;

            if (getOrientation() == VERTICAL) {
               totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
           }
          int spanCount = Math.max(1, totalSpace / columnWidth);
          setSpanCount(spanCount);
          columnWidthChanged = false;
          lastWidth = getWidth();
          lastHeight = getHeight();
       }
       super.onLayoutChildren(recycler, state);
   }
}
