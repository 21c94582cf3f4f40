/*
 * Builds one list row per record category from a list of string maps, choosing the row layout by
 * the map's "RecordType" value and wiring row, add-button and checkbox clicks. The host activity
 * must be a RecordsActivity, because each bind reads that activity's showCheckbox flag to decide
 * whether selection checkboxes appear. The ids of ticked categories are collected in the public
 * recordIdArr, which the checkbox listener updates and each bind reads back so recycled rows show
 * the right tick. Row taps open RecordViewActivity or RecordEncountersActivity depending on the
 * type, and the add area opens RecordCreateActivity for that category.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RecordListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Set from the adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    private RelativeLayout addRecordGuid;
    private ImageView recordForwardIconGuid;
    public ImageLoader imageLoader;
    /**
     * Integer category ids of ticked rows, in the order they were ticked; it starts empty for each
     * new adapter.
     */
    public JSONArray recordIdArr;
    private int positionOnlyOne;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;




    /**
     * The list is stored as passed, not copied, and the activity is kept for inflating rows,
     * reading resources and starting other activities.
     */
    public RecordListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recordIdArr = new JSONArray();
        appConfigClass = new AppConfigClass();
        sharedPreferences = a.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        positionOnlyOne = 0;

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row's map, so code that needs the row data must
     * read it from the list by position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one and inflates a new row only when it is
        // null, so every bind below must reset any state a previous row may have left on the view.
        View vi=convertView;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.record_list_row, null);

        }

        //Initialize all of the resources
        final TextView recordCategory = vi.findViewById(R.id.recordCategoryTv);
        final TextView recordCatId = vi.findViewById(R.id.recordCategoryListId);
        final TextView recordNumOfCount = vi.findViewById(R.id.recordNumOfCountTv);
        final ImageView recordForwardIcon = vi.findViewById(R.id.recordForwardIcon);
        ImageView recordAddIcon = vi.findViewById(R.id.recordAddIcon);
        LinearLayout recordCategoryCountLayout = vi.findViewById(R.id.recordCategoryCountLayout);
        RelativeLayout addNewRecordLayout = vi.findViewById(R.id.recordAddNewLayout);
        View addRecordSeparator = vi.findViewById(R.id.recordSeparator);
        CheckBox recordCheck = vi.findViewById(R.id.recordCategorySelectedCb);
        // Throws ClassCastException if the adapter was built with any activity other than
        // RecordsActivity.
        final RecordsActivity recordActivity = (RecordsActivity) activity;

        addRecordGuid = vi.findViewById(R.id.recordAddNewLayout);
            recordForwardIconGuid = vi.findViewById(R.id.recordForwardIcon);


        //Change drawable colors
        recordForwardIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        recordAddIcon.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        Drawable drawable = recordCategoryCountLayout.getBackground();
        // SRC_ATOP keeps the badge background's shape and paints the accent colour over it.
        drawable.setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        recordCategoryCountLayout.setBackground(drawable);


        HashMap<String, String> card = new HashMap<String, String>();
        card = data.get(position);


        recordCategory.setText(card.get("RecordCat"));// set the name of the category
        recordCatId.setText(card.get("RecordCatId")); //Set the id of each category
        recordNumOfCount.setText(card.get("RecordCount")); //Set the number of entries

        // Every row map must contain "RecordType", because equals is called on it directly below.
        final String recordType = card.get("RecordType");

        // Types "0" and "2" get a compact row with no add area, no checkbox and no separator;
        // every other type takes the else branch.
        if(recordType.equals("0") || recordType.equals("2")){


            addNewRecordLayout.setVisibility(View.GONE);
            recordCheck.setVisibility(View.GONE);
            // Saves the view's original layout params in its tag the first time it shows a compact
            // row, so the else branch can restore them if this view is later reused for another
            // type.
            if (recordForwardIcon.getTag() == null) recordForwardIcon.setTag(recordForwardIcon.getLayoutParams());
            if (recordCategoryCountLayout.getTag() == null) recordCategoryCountLayout.setTag(recordCategoryCountLayout.getLayoutParams());


            // These sizes are in pixels, so the icon's on-screen size changes with screen density.
            RelativeLayout.LayoutParams forwardIconParams = new RelativeLayout.LayoutParams(60, 60);
            forwardIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            forwardIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            recordForwardIcon.setLayoutParams(forwardIconParams);


            RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(60, 60);
            countParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Places the count badge immediately to the left of the forward icon within the row.
            countParams.addRule(RelativeLayout.LEFT_OF,R.id.recordForwardIcon);
            recordCategoryCountLayout.setLayoutParams(countParams);
            addRecordSeparator.setVisibility(View.GONE);


        }else{


            addNewRecordLayout.setVisibility(View.VISIBLE);
            addRecordSeparator.setVisibility(View.VISIBLE);
            // Restores the saved original params, undoing the compact layout when a recycled view
            // moves from a "0" or "2" row to another type.
            if (recordForwardIcon.getTag() != null) recordForwardIcon.setLayoutParams((ViewGroup.LayoutParams) recordForwardIcon.getTag());
            if (recordCategoryCountLayout.getTag() != null) recordCategoryCountLayout.setLayoutParams((ViewGroup.LayoutParams) recordCategoryCountLayout.getTag());

            RelativeLayout.LayoutParams recordCategoryParams = (RelativeLayout.LayoutParams) recordCategory.getLayoutParams();

            if (recordActivity.showCheckbox){

                recordCheck.setVisibility(View.VISIBLE);
                recordCategoryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // ALIGN_PARENT_START is dropped so that END_OF can place the category name just
                // after the visible checkbox instead of against the row's start edge.
                recordCategoryParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                recordCategoryParams.addRule(RelativeLayout.END_OF,R.id.recordCategorySelectedCb);
                recordCategory.setLayoutParams(recordCategoryParams);


            }else{

                recordCheck.setVisibility(View.GONE);
                recordCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                recordCategoryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                recordCategory.setLayoutParams(recordCategoryParams);

            }



        }

        try {

            // Cleared first because a recycled row may still show the tick of the row it last
            // displayed.
            recordCheck.setChecked(false);
            boolean check = false;
            if (recordIdArr.length() > 0){


                for (int i = 0; i < recordIdArr.length(); i++) {

                    // The id is read back from the text view just filled; if it is not a whole
                    // number, parseInt throws, the catch logs it and the box stays unchecked.
                    if (recordIdArr.getInt(i) == Integer.parseInt(recordCatId.getText().toString())){

                        check = true;
                        break;

                    }

                }

                if (check){

                    recordCheck.setChecked(true);

                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        //On row click, start the records activity to view a list of information
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types "1" and "2" open the record list for the category; any other value,
                // including "0", opens its encounters instead.
                if (recordType.equals("1") || recordType.equals("2")) {
                    // This type is do not have encounters

                    Intent intent = new Intent(activity, RecordViewActivity.class);
                    intent.putExtra("RecordCatName", recordCategory.getText().toString());
                    intent.putExtra("RecordCatId", recordCatId.getText().toString());
                    intent.putExtra("RecordType", recordType);

                    // for record currently does no encounters
                    if (recordType.equals("2")) {
                        // Reusing the "RecordType" key replaces the value set above, so a type "2"
                        // row reaches RecordViewActivity with "0".
                        intent.putExtra("RecordType", "0");
                    }


                    activity.startActivity(intent);

                } else {
                    // types that have encounters

                    Intent intent = new Intent(activity, RecordEncountersActivity.class);
                    // The category id is passed as "DocId" for the encounters screen.
                    intent.putExtra("DocId", recordCatId.getText().toString());
                    activity.startActivity(intent);

                }

            }
        });


        addNewRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create screen with the category's id and name read from this row's
                // text views.
                Intent intent = new Intent(activity, RecordCreateActivity.class);
                intent.putExtra("CategoryId", recordCatId.getText().toString());
                intent.putExtra("CategoryName", recordCategory.getText().toString());
                activity.startActivity(intent);


            }
        });

        recordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (((CheckBox) v).isChecked()){

                        // A tick appends the id; unticking removes every entry equal to it.
                        recordIdArr.put(Integer.parseInt(recordCatId.getText().toString()));

                    }else{

                        for (int i = 0; i < recordIdArr.length(); i++) {

                            if (recordIdArr.getInt(i) == Integer.parseInt(recordCatId.getText().toString())){

                                recordIdArr.remove(i);


                            }

                        }

                    }

                    // Logs the whole current selection after each change.
                    Log.d("Delete Record JSON", recordIdArr.toString());

                }catch (Exception ex){

                    ex.printStackTrace();

                }


            }
        });

        return vi;
    }
}
