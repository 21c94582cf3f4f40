/*
 * Builds the rows for individual records, each showing up to three key/value pairs from a string
 * map, and decides which slot, if any, becomes a "view attachment" link. The host can be
 * RecordViewActivity or MedicineOrderSelectedWayActivity, identified by simple class name, and
 * that decides whether checkboxes show, whether the chosen record is highlighted and which
 * callback each tap reaches. Ticking rows collects integer record ids in recordIDArr and mirrors
 * them into deleteRecordObj under "ids". Row taps ask the host to show details or to select the
 * record, and taps on the secondary value ask it to fetch the attachment at the row's stored URL.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordViewListAdapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter's constructor replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    /**
     * Integer ids of ticked records; each bind reads it to restore the tick state of recycled
     * rows.
     */
    public JSONArray recordIDArr;
    /**
     * Receives the current recordIDArr under "ids" each time a checkbox is clicked; it stays empty
     * until the first click.
     */
    public JSONObject deleteRecordObj;
    public JSONObject shareObj;


    public RecordViewListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recordIDArr = new JSONArray();
        deleteRecordObj = new JSONObject();

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convert, ViewGroup parent) {
        View vi=convert;
        // A recycled row is reused when the list supplies one, and a new one is inflated only when
        // none is given.
        if(convert==null) {
            vi = inflater.inflate(R.layout.record_view_list_row, null);

        }

        //Initialize all of the resources
        final TextView recordId = vi.findViewById(R.id.recordViewRecordIdTv);
        TextView primaryText = vi.findViewById(R.id.recordViewPrimaryTv);
        final TextView secondaryText = vi.findViewById(R.id.recordViewSecondaryTv);
        TextView ternaryText = vi.findViewById(R.id.recordViewTernaryTv);
        final TextView primaryKeyText = vi.findViewById(R.id.recordViewPrimaryKeyTv);
        final TextView secondaryKeyText = vi.findViewById(R.id.recordViewSecondaryKeyTv);
        TextView ternaryKeyText = vi.findViewById(R.id.recordViewTernaryKeyTv);
        final CheckBox recordCheck = vi.findViewById(R.id.recordViewSelectedCb);
        final TextView imageUrl = vi.findViewById(R.id.recordViewImageUrl);
        RelativeLayout recordLayout = vi.findViewById(R.id.recordViewLayout);

        HashMap<String, String> card = new HashMap<String, String>();
        card = data.get(position);

        recordId.setText(card.get("RecordViewID"));
        primaryText.setText(card.get("RecordViewPrimary"));
        secondaryText.setText(card.get("RecordViewSecondary"));
        ternaryText.setText(card.get("RecordViewTernary"));
        // The attachment URL is kept in a text view so the click listeners below can read it back
        // for this row.
        imageUrl.setText(card.get("RecordUrl"));

        // The original text colours are saved under view-id keys once per view, so every later
        // bind can restore them.
        if (primaryText.getTag(R.id.recordViewPrimaryTv) == null) {
            primaryText.setTag(R.id.recordViewPrimaryTv, primaryText.getTextColors());
            secondaryText.setTag(R.id.recordViewSecondaryTv, secondaryText.getTextColors());
        }
        // Resets bold type and the link colour that an attachment row may have left on this
        // recycled view before this row's styling is applied.
        primaryText.setTypeface(null, Typeface.NORMAL);
        primaryText.setTextColor((ColorStateList) primaryText.getTag(R.id.recordViewPrimaryTv));
        secondaryText.setTypeface(null, Typeface.NORMAL);
        secondaryText.setTextColor((ColorStateList) secondaryText.getTag(R.id.recordViewSecondaryTv));

        final String recordType = card.get("RecordType");
        recordCheck.setVisibility(View.VISIBLE);

        // Type "0" records hide the checkbox and ask the host to hide its menu, which requires the
        // host to be a RecordViewActivity.
        if (recordType.equals("0")){

            recordCheck.setVisibility(View.GONE);
            RecordViewActivity activity = (RecordViewActivity) this.activity;
            activity.setMenuVisible(false);

        }


        primaryKeyText.setText(card.get("RecordViewPrimaryKey")+": ");

        // A missing key makes get return null, and concatenation turns it into "null: ", so the
        // contains check hides the label; for example, no "RecordViewSecondaryKey" gives "null: "
        // and the secondary key label is set to GONE.
        String secondaryKeyValue = card.get("RecordViewSecondaryKey")+": ";

        if (!secondaryKeyValue.contains("null:")) {
            secondaryKeyText.setVisibility(View.VISIBLE);
            secondaryKeyText.setText(secondaryKeyValue);
        }else {
            secondaryKeyText.setVisibility(View.GONE);

        }


        String ternaryKeyValue = card.get("RecordViewTernaryKey")+": ";

        if (!ternaryKeyValue.contains("null:")){
            ternaryKeyText.setVisibility(View.VISIBLE);
            ternaryKeyText.setText(ternaryKeyValue);
        }else{
            ternaryKeyText.setVisibility(View.GONE);
        }

        try {

            // Cleared first so a recycled row does not keep the previous row's tick, then set
            // again if this id is in the selection.
            recordCheck.setChecked(false);
            boolean check = false;
            if (recordIDArr.length() > 0){


                for (int i = 0; i < recordIDArr.length(); i++) {
                    // A non-numeric id makes parseInt throw; the catch logs it and the box stays
                    // unchecked.
                    if (recordIDArr.getInt(i) == Integer.parseInt(recordId.getText().toString())){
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


        // Attachment placement is decided by the first key, checked in order primary, secondary,
        // ternary, whose name contains "Attachment"; "RecordViewPrimaryKey" and
        // "RecordViewPrimary" must be present because they are read without null checks.
        if (card.get("RecordViewPrimaryKey").contains("Attachment")){

            if (card.get("RecordViewPrimary").equalsIgnoreCase("yes")){


                // When the primary slot holds the attachment flag, the link text moves into the
                // secondary value and the primary slot shows the secondary field, so both key
                // labels are swapped to match.
                secondaryText.setText(activity.getString(R.string.view_attachment));
                secondaryText.setTypeface(null, Typeface.BOLD);
                secondaryText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                primaryText.setText(card.get("RecordViewSecondary"));

                primaryKeyText.setText(card.get("RecordViewSecondaryKey")+": ");
                secondaryKeyText.setText(card.get("RecordViewPrimaryKey")+": ");


            }else{

                secondaryText.setText(activity.getString(R.string.no_attachment));

            }



        }else if (card.get("RecordViewSecondaryKey") != null && card.get("RecordViewSecondaryKey").contains("Attachment")){

            if (card.get("RecordViewSecondary").equalsIgnoreCase("yes")){


                secondaryText.setText(activity.getString(R.string.view_attachment));
                secondaryText.setTypeface(null, Typeface.BOLD);
                secondaryText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));



            }else{

                secondaryText.setText(activity.getString(R.string.no_attachment));

            }

            // Labels are rewritten here because the attachment flag stays in the secondary slot
            // and only its value becomes the link or the no-attachment text.
            secondaryKeyText.setText(card.get("RecordViewSecondaryKey")+": ");
            ternaryKeyText.setText(card.get("RecordViewTernaryKey")+": ");
            ternaryText.setText(card.get("RecordViewTernary"));

        }else if (card.get("RecordViewTernaryKey") != null && card.get("RecordViewTernaryKey").contains("Attachment")){

            if (card.get("RecordViewTernary") != null && card.get("RecordViewTernary").equalsIgnoreCase("yes")){


                secondaryText.setText(activity.getString(R.string.view_attachment));
                secondaryText.setTypeface(null, Typeface.BOLD);
                secondaryText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));



            }else{

                secondaryText.setText(activity.getString(R.string.no_attachment));

            }

            // The ternary attachment flag is moved into the secondary slot, and the secondary
            // field is shown in the ternary slot in its place.
            secondaryKeyText.setText(card.get("RecordViewTernaryKey")+": ");
            ternaryKeyText.setText(card.get("RecordViewSecondaryKey")+": ");
            ternaryText.setText(card.get("RecordViewSecondary"));




        }else if (card.get("RecordViewPrimary").equalsIgnoreCase("yes") && !card.get("RecordUrl").isEmpty()){



            if (card.get("RecordViewPrimary").equalsIgnoreCase("yes")){


                primaryText.setText(activity.getString(R.string.view_attachment));
                primaryText.setTypeface(null, Typeface.BOLD);
                primaryText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));



            }else{

                secondaryText.setText(activity.getString(R.string.no_attachment));

            }

        }

        // In the medicine order screen, hide the checkbox and highlight the selected record

        if (activity.getClass().getSimpleName().equalsIgnoreCase("MedicineOrderSelectedWayActivity")) {

            recordCheck.setVisibility(View.GONE);
            MedicineOrderSelectedWayActivity activity1 = (MedicineOrderSelectedWayActivity) activity;
            recordLayout.setBackgroundColor(Color.WHITE);
            if (activity1.selectedRecordId.equalsIgnoreCase(card.get("RecordViewID"))){

                recordLayout.setBackgroundColor(Color.parseColor("#BDBDBD"));

            }

        }





        recordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (((CheckBox) v).isChecked()){

                        // A tick appends the id; unticking removes every entry equal to it.
                        recordIDArr.put(Integer.parseInt(recordId.getText().toString()));

                    }else{

                        for (int i = 0; i < recordIDArr.length(); i++) {

                            if (recordIDArr.getInt(i) == Integer.parseInt(recordId.getText().toString())){

                                recordIDArr.remove(i);


                            }

                        }

                    }

                   RecordViewActivity activity1 = (RecordViewActivity) activity;
                    Log.d("Selected IDs", recordIDArr.toString());
                    // Re-puts the same array object under "ids", so deleteRecordObj reflects the
                    // selection after every click.
                    deleteRecordObj.put("ids", recordIDArr);




                }catch (Exception ex){

                    ex.printStackTrace();

                }

            }
        });



        
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With a stored URL the host gets both the id and the trimmed URL; with a blank
                // URL it gets only the id.
                if (activity.getClass().getSimpleName().equalsIgnoreCase("RecordViewActivity")) {

                    RecordViewActivity activity1 = (RecordViewActivity) activity;
                    if (!imageUrl.getText().toString().trim().isEmpty()) {
                        activity1.showMoreInfoViewTwo(recordId.getText().toString(), imageUrl.getText().toString().trim());
                    } else {
                        activity1.showMoreInfoView(recordId.getText().toString());

                    }
                }else if (activity.getClass().getSimpleName().equalsIgnoreCase("MedicineOrderSelectedWayActivity")){


                    MedicineOrderSelectedWayActivity activity1 = (MedicineOrderSelectedWayActivity) activity;

                    // In the medicine order screen a row tap passes the record id and trimmed URL
                    // to the host's selection callback.
                    activity1.selectedRecord(recordId.getText().toString(), imageUrl.getText().toString().trim());

                }
                
            }
        });
        
        secondaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity.getClass().getSimpleName().equalsIgnoreCase("RecordViewActivity")){

                    // In RecordViewActivity the fetch starts only when the label currently reads
                    // the view-attachment text, so "no attachment" and plain values do nothing.
                    if (secondaryText.getText().toString().equals(activity.getString(R.string.view_attachment))) {

                        Toast.makeText(activity, activity.getString(R.string.getting_attachment), Toast.LENGTH_SHORT).show();
                        RecordViewActivity activity1 = (RecordViewActivity) activity;
                        activity1.getAttachmentImage(imageUrl.getText().toString().trim());

                    }

                }else if (activity.getClass().getSimpleName().equalsIgnoreCase("MedicineOrderSelectedWayActivity")){


                    MedicineOrderSelectedWayActivity activity1 = (MedicineOrderSelectedWayActivity) activity;
                    Toast.makeText(activity, activity.getString(R.string.getting_attachment), Toast.LENGTH_SHORT).show();
                    // In the medicine order screen the fetch is requested whatever the label says,
                    // using this row's trimmed URL.
                    activity1.getAttachmentImage(imageUrl.getText().toString().trim());

                }

            }
        });

        
        return vi;
    }
}
