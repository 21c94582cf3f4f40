/*
 * Binds clinic rows, each a map of string fields, to a ListView-style adapter and turns a tap on a
 * row into a slot-booking screen. getView fills one row from the map at its position, swaps the
 * fixed names "Clinic 1" to "Clinic 20" for string resources, prefixes the price with a currency
 * string, and writes the three ids into row TextViews. The tap handler then reads those same
 * TextViews back and passes their text to BookSlotActivity as extras, so the booking carries what
 * the row displays. The list is kept by reference, so the caller's list and this adapter see the
 * same rows.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class DocDetailClinicListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances of this adapter share it; each constructor call replaces it with an
     * inflater from the newest activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public DocDetailClinicListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map; a caller that needs the data must
        // index the list it passed in.
        return position;
    }

    /**
     * Reads a static int field by reflection, such as a generated resource id:
     * getId("serviceTabClinic", R.id.class) returns the value of that field, and getInt ignores
     * its argument for a static field. Any failure, including a missing field or a field that is
     * not an int, is rethrown as an unchecked RuntimeException that names the field and class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.service_tab_clinic_list_row, null);
        } else {
            vi = convertView;
        }

        final TextView ClinicNameTV = vi.findViewById(R.id.serviceTabClinic);
        final TextView ClinicAddressTV = vi.findViewById(R.id.serviceTabClinicSubText);
        final TextView ClinicPriceTV = vi.findViewById(R.id.serviceTabClinicCost);
        final TextView ClinicSaasId=vi.findViewById(R.id.serviceTabClinicSaas);
        final TextView ClinicId=vi.findViewById(R.id.serviceTabClinicId);
        final TextView ClinicServiceId=vi.findViewById(R.id.serviceTabClinicServiceId);
        ImageView ClinicIconViw = vi.findViewById(R.id.serviceTabCLIcon);
        View CLViewLine=vi.findViewById(R.id.serviceTabCLViewline);
        RelativeLayout ClinicRL=vi.findViewById(R.id.clinicCard);

        // SRC_IN keeps only the icon's shape and paints it in the primary colour, whatever colours
        // the drawable has.
        ClinicIconViw.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // Hide the divider below the last row only
        if(position==data.size()-1)
            CLViewLine.setVisibility(View.GONE);
        else
            CLViewLine.setVisibility(View.VISIBLE);

        HashMap<String, String> clinicListInfo = new HashMap<String, String>();
        // The map at this position supplies every field; "ClinicName" must be present, because a
        // null name makes the first equalsIgnoreCase call throw NullPointerException.
        clinicListInfo = data.get(position);
        String clinicName = clinicListInfo.get("ClinicName");

        // Only "Clinic 1" to "Clinic 20", matched case-insensitively, are replaced by string
        // resources. Any other name is shown as given.
        if(clinicName.equalsIgnoreCase("Clinic 1")) {
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_one));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 2")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_two));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 3")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_three));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 4")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_four));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 5")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_five));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 6")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_six));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 7")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_seven));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 8")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_eight));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 9")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_nine));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 10")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_ten));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 11")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_eleven));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 12")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_twelve));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 13")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_thirteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 14")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_fourteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 15")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_fifteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 16")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_sixteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 17")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_seventeen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 18")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_eighteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 19")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_nineteen));
        }
        else if(clinicName.equalsIgnoreCase("Clinic 20")){
            ClinicNameTV.setText(activity.getResources().getString(R.string.clinic_twenty));
        }
        else {
            ClinicNameTV.setText(clinicName);
        }
        ClinicAddressTV.setText(clinicListInfo.get("ClinicAddress"));
        // The price text is the common_inr resource followed by the raw value, for example that
        // prefix plus "500"; a missing price gives the text "null" after the prefix. The tap
        // handler sends this combined text as the price.
        String clinicPriceText=activity.getResources().getString(R.string.common_inr)+clinicListInfo.get("ClinicPrice");
        ClinicPriceTV.setText(clinicPriceText);
        // These ids are not formatted; they are stored in the row's TextViews so that the tap
        // handler can read them back for this row.
        ClinicSaasId.setText(clinicListInfo.get("ClinicSaasId"));
        ClinicId.setText(clinicListInfo.get("ClinicId"));
        ClinicServiceId.setText(clinicListInfo.get("ClinicServiceId"));


        // A new listener is set on every getView call, replacing the one left from an earlier row
        // when the view is recycled.
        ClinicRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the TextViews up under the tapped card view, so the extras hold the text
                // now shown, including the resource-based name and the prefixed price, and not the
                // raw map values.
                TextView clinicSaasTV=v.findViewById(R.id.serviceTabClinicSaas);
                TextView clinicCostTV=v.findViewById(R.id.serviceTabClinicCost);
                TextView clinicNameTV=v.findViewById(R.id.serviceTabClinic);
                TextView clinicServiceIdTV=v.findViewById(R.id.serviceTabClinicServiceId);
                TextView clinicIdTV=v.findViewById(R.id.serviceTabClinicId);
                Intent clinicBookSlot=new Intent(activity,BookSlotActivity.class);
                clinicBookSlot.putExtra("slot_saas_id",clinicSaasTV.getText().toString());
                clinicBookSlot.putExtra("slot_service_price",clinicCostTV.getText().toString());
                clinicBookSlot.putExtra("slot_service_name",clinicNameTV.getText().toString());
                clinicBookSlot.putExtra("slot_service_id",clinicServiceIdTV.getText().toString());
                clinicBookSlot.putExtra("slot_prod_id",clinicIdTV.getText().toString());
                // The booking screen is started from the adapter's activity, and all five extras
                // are strings.
                activity.startActivity(clinicBookSlot);

            }
        });

        return vi;
    }
}
