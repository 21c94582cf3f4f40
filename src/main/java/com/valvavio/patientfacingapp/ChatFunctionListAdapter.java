/*
 * Binds the rows of a list shown by a ChatFunctionActivity in one of two layouts, chosen by the
 * activity's public type field at each bind: category rows when it is 0 and record rows when it is
 * 1. Each row reads its values from one map in the list given to the constructor, under fixed keys
 * such as "RecordCat" or "RecordViewPrimary". Ticking a row's checkbox appends its integer id to
 * recordIdArr and a display string to sharedData, and unticking removes the matching entries from
 * both. getView reads recordIdArr on every bind to restore each row's tick. Tapping a category row
 * sets the activity's type to 1 and asks it to load that category's records.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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

public class ChatFunctionListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances with one taken
     * from its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    /**
     * Parallel arrays: index i of recordIdArr holds a selected id and index i of sharedData holds
     * the text stored for that selection. Both are public and are readable from outside the
     * adapter.
     */
    public JSONArray recordIdArr, sharedData;
    /**
     * Refreshed from the activity on every category bind, so a change to the activity's flag shows
     * on the next redraw.
     */
    private boolean showCheckbox = false;
    private ChatFunctionActivity chatFunctionActivity;

    public ChatFunctionListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recordIdArr = new JSONArray();
        sharedData = new JSONArray();
        // The cast throws ClassCastException unless the activity passed in is a
        // ChatFunctionActivity.
        chatFunctionActivity = (ChatFunctionActivity)activity;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the index itself, not the row map, so row data has to be read from the backing
        // list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The layout is chosen from chatFunctionActivity.type at each call. A recycled view is reused
     * as given, and only a null one, or in record view one lacking the record layout, is inflated. For a type other than 0 or 1 nothing is bound,
     * and vi is returned unchanged, null if none was passed.
     */
    public View getView(final int position, View vi, ViewGroup parent) {
        View rowView = vi;
        LinearLayout ll_chat_category_count;
        RelativeLayout rl_chat_add_new;
        View view_chat_separator;
        CheckBox cb_chat_category_selected;
        TextView tv_chat_category, tv_chat_category_num_of_count, tv_chat_category_list_id;
        TextView tv_chat_view_id, tv_chat_view_primary, tv_chat_view_secondary, tv_chat_view_ternary;
        TextView tv_chat_view_primary_key, tv_chat_view_secondary_key, tv_chat_view_ternary_key, tv_chat_view_image_url;
        CheckBox cb_chat_view_selected;
        ImageView iv_chat_category_forward_icon, iv_chat_category_add_icon;

        if(chatFunctionActivity.type == 0) {
            if(vi == null)
                rowView = inflater.inflate(R.layout.record_list_row, null);

            tv_chat_category = rowView.findViewById(R.id.recordCategoryTv);
            tv_chat_category_list_id = rowView.findViewById(R.id.recordCategoryListId);
            tv_chat_category_num_of_count = rowView.findViewById(R.id.recordNumOfCountTv);
            iv_chat_category_forward_icon = rowView.findViewById(R.id.recordForwardIcon);
            iv_chat_category_add_icon = rowView.findViewById(R.id.recordAddIcon);
            ll_chat_category_count = rowView.findViewById(R.id.recordCategoryCountLayout);
            rl_chat_add_new = rowView.findViewById(R.id.recordAddNewLayout);
            view_chat_separator = rowView.findViewById(R.id.recordSeparator);
            cb_chat_category_selected = rowView.findViewById(R.id.recordCategorySelectedCb);

            // Reading the flag at bind time keeps every row drawn in one pass consistent with the
            // activity's current mode.
            showCheckbox = chatFunctionActivity.showCheckbox;

            // The separator and the add-new layout are hidden for every category row.
            view_chat_separator.setVisibility(View.GONE);
            rl_chat_add_new.setVisibility(View.GONE);

            // Sizes are raw pixels (60 by 60), not dp. A fresh LayoutParams replaces whatever
            // rules the inflated XML gave the forward icon, pinning it to the right and centring
            // it.
            RelativeLayout.LayoutParams parmForward = new RelativeLayout.LayoutParams(60, 60);
            parmForward.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parmForward.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_chat_category_forward_icon.setLayoutParams(parmForward);

            RelativeLayout.LayoutParams parmCategoryCount = new RelativeLayout.LayoutParams(60, 60);
            parmCategoryCount.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The count badge is placed by id to the left of the forward icon, so both ids must
            // stay in the same RelativeLayout.
            parmCategoryCount.addRule(RelativeLayout.LEFT_OF, R.id.recordForwardIcon);
            ll_chat_category_count.setLayoutParams(parmCategoryCount);

            iv_chat_category_forward_icon.setColorFilter(rowView.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
            iv_chat_category_add_icon.setColorFilter(rowView.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            Drawable countBgDrawable = ll_chat_category_count.getBackground();
            countBgDrawable.setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            ll_chat_category_count.setBackground(countBgDrawable);

            HashMap<String, String> recordDetailsData = new HashMap<String, String>();
            recordDetailsData = data.get(position);

            tv_chat_category.setText(recordDetailsData.get("RecordCat"));
            tv_chat_category_list_id.setText(recordDetailsData.get("RecordCatId"));
            tv_chat_category_num_of_count.setText(recordDetailsData.get("RecordCount"));

            // Held in a final local so the click listener created below can read it after getView
            // returns.
            final String recordType = recordDetailsData.get("RecordType");

            // Rules are added to the params already on the view. On a recycled row, rules from the
            // previous bind stay unless removed, and only ALIGN_PARENT_START is removed here.
            RelativeLayout.LayoutParams parmCategory = (RelativeLayout.LayoutParams) tv_chat_category.getLayoutParams();

            if(showCheckbox) {
                cb_chat_category_selected.setVisibility(View.VISIBLE);
                parmCategory.addRule(RelativeLayout.CENTER_IN_PARENT);
                parmCategory.removeRule(RelativeLayout.ALIGN_PARENT_START);
                parmCategory.addRule(RelativeLayout.RIGHT_OF, R.id.recordCategorySelectedCb);
                tv_chat_category.setLayoutParams(parmCategory);
            }
            else {
                cb_chat_category_selected.setVisibility(View.GONE);
                parmCategory.addRule(RelativeLayout.ALIGN_PARENT_START);
                parmCategory.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_chat_category.setLayoutParams(parmCategory);
            }

            try {
                // Cleared first so a recycled row does not keep the tick of the row it showed
                // before. Example: with recordIdArr [5, 12] and this row's id text "12", the loop
                // finds a match and re-ticks the box.
                cb_chat_category_selected.setChecked(false);
                if(recordIdArr.length() > 0) {
                    boolean checked = false;
                    for(int i = 0; i < recordIdArr.length(); i++) {
                        // parseInt throws NumberFormatException for a blank or non-numeric id. The
                        // catch below logs it and leaves the box unticked.
                        if(recordIdArr.getInt(i) == Integer.parseInt(tv_chat_category_list_id.getText().toString())) {
                            checked = true;
                            break;
                        }
                    }
                    if(checked)
                        cb_chat_category_selected.setChecked(true);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // recordType must be non-null, or equals throws here. Types "1" and "2" switch the
            // activity into record view (type 1) and load that category. Any other type loads
            // shared documents when the activity is a RecordsActivity.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recordType.equals("1") || recordType.equals("2")) {
                        chatFunctionActivity.type = 1;
                        // The category id is read from the row's TextView at click time. The
                        // patient id is passed as a string by concatenating it with "".
                        chatFunctionActivity.getSingleRecordData("1", tv_chat_category_list_id.getText().toString(), AppConfigClass.patientId+"", "1");
                    } else if(activity instanceof RecordsActivity) {
                        ((RecordsActivity)activity).getSharedDocData();
                    }
                }
            });

            // Starts RecordCreateActivity with the row's category id and name as extras. The
            // layout that carries this listener is set to GONE above.
            rl_chat_add_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent recordCreateIntent = new Intent(activity, RecordCreateActivity.class);
                    recordCreateIntent.putExtra("CategoryId", tv_chat_category_list_id.getText().toString());
                    recordCreateIntent.putExtra("CategoryName", tv_chat_category.getText().toString());
                    activity.startActivity(recordCreateIntent);
                }
            });

            cb_chat_category_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A CheckBox toggles before onClick runs, so isChecked is already the new
                        // state. Example: ticking a row with id "7" and title "Labs" gives
                        // recordIdArr [7] and sharedData ["Labs"].
                        if(((CheckBox) v).isChecked()) {
                            recordIdArr.put(Integer.parseInt(tv_chat_category_list_id.getText().toString()));
                            sharedData.put(tv_chat_category.getText().toString());
                        } else {
                            for (int i = 0; i < recordIdArr.length(); i++) {
                                if(recordIdArr.getInt(i) == Integer.parseInt(tv_chat_category_list_id.getText().toString())) {
                                    // Removing from both arrays at the same index is what keeps
                                    // each id aligned with its text.
                                    recordIdArr.remove(i);
                                    sharedData.remove(i);
                                }
                            }
                        }
                        Log.d("Delete Record JSON", recordIdArr.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if(chatFunctionActivity.type == 1) {
                // A recycled category row has no recordViewRecordIdTv. In that case a record row
                // is inflated instead of reusing the wrong layout.
                if(vi == null || vi.findViewById(R.id.recordViewRecordIdTv) == null)
                    rowView = inflater.inflate(R.layout.record_view_list_row, null);

                tv_chat_view_id = rowView.findViewById(R.id.recordViewRecordIdTv);
                tv_chat_view_primary = rowView.findViewById(R.id.recordViewPrimaryTv);
                tv_chat_view_secondary = rowView.findViewById(R.id.recordViewSecondaryTv);
                tv_chat_view_ternary = rowView.findViewById(R.id.recordViewTernaryTv);
                tv_chat_view_primary_key = rowView.findViewById(R.id.recordViewPrimaryKeyTv);
                tv_chat_view_secondary_key = rowView.findViewById(R.id.recordViewSecondaryKeyTv);
                tv_chat_view_ternary_key = rowView.findViewById(R.id.recordViewTernaryKeyTv);
                cb_chat_view_selected = rowView.findViewById(R.id.recordViewSelectedCb);
                tv_chat_view_image_url = rowView.findViewById(R.id.recordViewImageUrl);

                HashMap<String, String> recordViewData = new HashMap<String, String>();
                recordViewData = data.get(position);

                tv_chat_view_id.setText(recordViewData.get("RecordViewID"));
                tv_chat_view_primary.setText(recordViewData.get("RecordViewPrimary"));
                tv_chat_view_secondary.setText(recordViewData.get("RecordViewSecondary"));
                tv_chat_view_ternary.setText(recordViewData.get("RecordViewTernary"));
                tv_chat_view_image_url.setText(recordViewData.get("RecordUrl"));

                String record_type = recordViewData.get("RecordType");
                // Records whose RecordType is "0" get no checkbox, so they cannot be selected. A
                // missing RecordType makes equals throw here.
                if(record_type.equals("0")) {
                    cb_chat_view_selected.setVisibility(View.GONE);
                } else {
                    cb_chat_view_selected.setVisibility(View.VISIBLE);
                }

                final TextView primaryKeyText = tv_chat_view_primary_key;
                final TextView primaryText = tv_chat_view_primary;

                // A missing key concatenates as "null: ". The secondary and ternary labels test
                // for that text and hide themselves, but the primary label has no such test and
                // would show "null: ".
                String primary_key_text = recordViewData.get("RecordViewPrimaryKey")+": ";
                tv_chat_view_primary_key.setText(primary_key_text);

                String secondary_key_text = recordViewData.get("RecordViewSecondaryKey")+": ";
                if(secondary_key_text.contains("null:"))
                    tv_chat_view_secondary_key.setVisibility(View.GONE);
                else {
                    tv_chat_view_secondary_key.setVisibility(View.VISIBLE);
                    tv_chat_view_secondary_key.setText(secondary_key_text);
                }

                String ternary_key_text = recordViewData.get("RecordViewTernaryKey")+": ";
                if(ternary_key_text.contains("null:"))
                    tv_chat_view_ternary_key.setVisibility(View.GONE);
                else {
                    tv_chat_view_ternary_key.setVisibility(View.VISIBLE);
                    tv_chat_view_ternary_key.setText(ternary_key_text);
                }

                // Restore the checked state of already selected records
                try {
                    // Same restore as the category rows, here matched against the record id.
                    cb_chat_view_selected.setChecked(false);
                    if(recordIdArr.length() > 0) {
                        boolean checked = false;
                        for(int i = 0; i < recordIdArr.length(); i++) {
                            if(recordIdArr.getInt(i) == Integer.parseInt(tv_chat_view_id.getText().toString())) {
                                checked = true;
                                break;
                            }
                        }
                        if(checked)
                            cb_chat_view_selected.setChecked(true);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Only the first key containing "Attachment" is handled, checked in order primary,
                // secondary, ternary. For the primary case with value "yes", the secondary slot
                // shows a bold "View Attachment" and the primary slot takes the secondary value.
                if(recordViewData.get("RecordViewPrimaryKey").contains("Attachment")) {
                    if(recordViewData.get("RecordViewPrimary").equalsIgnoreCase("yes")) {
                        tv_chat_view_secondary.setText("View Attachment");
                        tv_chat_view_secondary.setTypeface(null, Typeface.BOLD);
                        tv_chat_view_secondary.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        tv_chat_view_primary.setText(recordViewData.get("RecordViewSecondary"));
                    } else {
                        tv_chat_view_secondary.setText("No Attachment");
                    }
                } else if(recordViewData.get("RecordViewSecondaryKey") != null && recordViewData.get("RecordViewSecondaryKey").contains("Attachment")) {
                    if(recordViewData.get("RecordViewSecondary").equalsIgnoreCase("yes")) {
                        tv_chat_view_secondary.setText("View Attachment");
                        tv_chat_view_secondary.setTypeface(null, Typeface.BOLD);
                        tv_chat_view_secondary.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    } else {
                        tv_chat_view_secondary.setText("No Attachment");
                    }
                    // The secondary and ternary labels get their own keys, while the
                    // ternary value stays as it is.
                    tv_chat_view_secondary_key.setText(recordViewData.get("RecordViewSecondaryKey")+": ");
                    tv_chat_view_ternary_key.setText(recordViewData.get("RecordViewTernaryKey")+": ");
                    tv_chat_view_ternary.setText(recordViewData.get("RecordViewTernary"));
                } else if(recordViewData.get("RecordViewTernaryKey") != null && recordViewData.get("RecordViewTernaryKey").contains("Attachment")) {
                    // The ternary value is null-checked here, unlike the primary and secondary
                    // values in the branches above.
                    if(recordViewData.get("RecordViewTernary")!= null && recordViewData.get("RecordViewTernary").equalsIgnoreCase("yes")) {
                        tv_chat_view_secondary.setText("View Attachment");
                        tv_chat_view_secondary.setTypeface(null, Typeface.BOLD);
                        tv_chat_view_secondary.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    } else {
                        tv_chat_view_secondary.setText("No Attachment");
                    }
                    // The secondary and ternary labels and values are swapped, so the attachment
                    // status always appears in the secondary slot.
                    tv_chat_view_secondary_key.setText(recordViewData.get("RecordViewTernaryKey")+": ");
                    tv_chat_view_ternary_key.setText(recordViewData.get("RecordViewSecondaryKey")+": ");
                    tv_chat_view_ternary.setText(recordViewData.get("RecordViewSecondary"));
                }

                // Final copy so the checkbox listener reads the id displayed at click time.
                final TextView recordId = tv_chat_view_id;
                cb_chat_view_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(((CheckBox) v).isChecked()) {
                                recordIdArr.put(Integer.parseInt(recordId.getText().toString()));

                                // Built from the labels as displayed. Example: key "Weight" gives
                                // label "Weight: ", and value "70" then yields "Weight:  70" with
                                // two spaces.
                                String dataText = primaryKeyText.getText().toString()+" "+primaryText.getText().toString();
                                sharedData.put(dataText);
                            } else {
                                for (int i = 0; i < recordIdArr.length(); i++) {
                                    if(recordIdArr.getInt(i) == Integer.parseInt(recordId.getText().toString())) {
                                        recordIdArr.remove(i);
                                        sharedData.remove(i);
                                    }
                                }
                            }
                            Log.d("Selected IDs", recordIdArr.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // For a type other than 0 or 1 this is whatever view was passed in.
        return rowView;
    }
}
