/*
 * Shows a grid of slot cells from two parallel lists of start and end times and tracks one
 * selected slot. Each bind highlights the cell whose start text equals selectedSlot, ignoring
 * case. A tap records that cell's start and end texts, then calls notifyDataSetChanged so every
 * other cell is redrawn white. Callers read selectedSlot and selectedEndSlot after the user picks
 * a slot.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BookSlotGridAdapter extends BaseAdapter {

    private ArrayList<String> data;
    /**
     * Indexed by the same position as data; it must be at least as long as data, because getCount
     * uses data alone.
     */
    private ArrayList<String> slotEndArr;
    private static LayoutInflater inflater = null;
    /**
     * Empty until a tap. Matching is by start text, so two cells with the same start time both
     * highlight.
     */
    public String selectedSlot = "";
    public String selectedEndSlot = "";
    private Context context;

    public BookSlotGridAdapter(Activity a, ArrayList<String> d, ArrayList<String> slotEndArr) {
        data = d;
        this.slotEndArr = slotEndArr;
        context = a;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A new cell is inflated on every call; the convertView check only decides when the static
     * inflater is fetched.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.slot_grid_cell, null);

        final TextView slotTime = vi.findViewById(R.id.bookSlotTimeTv);
        final TextView slotEndTime = vi.findViewById(R.id.bookSlotEndTimeTv);


        slotTime.setText(data.get(position));
        // Throws IndexOutOfBoundsException when slotEndArr is shorter than data.
        slotEndTime.setText(slotEndArr.get(position));


        final LinearLayout slotTimeLayout = vi.findViewById(R.id.slotTimeLayout);

        // color change for selected slot
        if (selectedSlot.equalsIgnoreCase(slotTime.getText().toString())) {
            slotTimeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            slotTime.setTextColor(Color.WHITE);
        } else {
            slotTimeLayout.setBackgroundColor(Color.WHITE);
            slotTime.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        slotTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slotTimeLayout.setBackgroundColor(view.getResources().getColor(R.color.colorPrimary));
                slotTime.setTextColor(Color.WHITE);
                selectedSlot = slotTime.getText().toString();
                selectedEndSlot = slotEndTime.getText().toString();
                // Rebinds every cell, so only the newly selected one keeps the primary colour.
                notifyDataSetChanged();
            }
        });

        return vi;
    }
}
