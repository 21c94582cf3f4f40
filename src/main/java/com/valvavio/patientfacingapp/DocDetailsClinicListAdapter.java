/*
 * RecyclerView version of the clinic row list: it fills the same row layout from a list of string
 * maps and opens BookSlotActivity when a row's card is tapped. onCreateViewHolder inflates a row
 * and MyViewHolder looks up its views once; onBindViewHolder then fills those cached views for
 * each position. Unlike the ListView adapter, clinic names are shown exactly as given. A numeric
 * "CommonServiceId" is parsed during binding and sent as an extra on tap.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DocDetailsClinicListAdapter extends RecyclerView.Adapter<DocDetailsClinicListAdapter.MyViewHolder> {
    private ArrayList<HashMap<String, String>> dataSet;
    private Activity activity;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    /**
     * Holds the row's views so they are looked up once per created row rather than on every bind;
     * commonServiceId keeps the parsed int of the row last bound to this holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView clinicName;
        TextView clinicAddress;
        TextView clinicPrice;
        TextView clinicSaas;
        TextView clinicId;
        TextView clinicServiceId;
        int commonServiceId;
        ImageView clinicIcon;
        View viewLine;
        RelativeLayout clinicCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            clinicName = itemView.findViewById(R.id.serviceTabClinic);
            clinicAddress=itemView.findViewById(R.id.serviceTabClinicSubText);
            clinicPrice=itemView.findViewById(R.id.serviceTabClinicCost);
            clinicSaas=itemView.findViewById(R.id.serviceTabClinicSaas);
            clinicId=itemView.findViewById(R.id.serviceTabClinicId);
            clinicServiceId=itemView.findViewById(R.id.serviceTabClinicServiceId);
            clinicIcon=itemView.findViewById(R.id.serviceTabCLIcon);
            viewLine=itemView.findViewById(R.id.serviceTabCLViewline);
            clinicCard=itemView.findViewById(R.id.clinicCard);
        }
    }

    public DocDetailsClinicListAdapter(ArrayList<HashMap<String, String>> data, Activity activity) {
        this.dataSet = data;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so the row gets proper layout params, but does not attach
        // it, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_tab_clinic_list_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int listPosition) {

        HashMap<String, String> clinicListInfo = new HashMap<String, String>();

        holder.clinicIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // Hide the divider below the last row only
        if(listPosition==dataSet.size()-1)
            holder.viewLine.setVisibility(View.GONE);
        else
            holder.viewLine.setVisibility(View.VISIBLE);

        // Replaces the empty map created above; every value for the row comes straight from the
        // list at this position.
        clinicListInfo = dataSet.get(listPosition);
        holder.clinicName.setText(clinicListInfo.get("ClinicName"));
        holder.clinicAddress.setText(clinicListInfo.get("ClinicAddress"));
        // The price is the common_inr resource text followed by the raw value; the tap handler
        // forwards this prefixed text as the price.
        String priceText=activity.getResources().getString(R.string.common_inr)+clinicListInfo.get("ClinicPrice");
        holder.clinicPrice.setText(priceText);
        holder.clinicSaas.setText(clinicListInfo.get("ClinicSaasId"));
        holder.clinicId.setText(clinicListInfo.get("ClinicId"));
        holder.clinicServiceId.setText(clinicListInfo.get("ClinicServiceId"));
        // CommonServiceId must be present and a decimal integer: "42" becomes 42, but null or text
        // such as "12a" makes Integer.parseInt throw NumberFormatException and the bind fails.
        holder.commonServiceId= Integer.parseInt(clinicListInfo.get("CommonServiceId"));

        // A new listener is set on each bind, and it reads holder.commonServiceId when the tap
        // happens, so a recycled holder sends the id of the row it currently shows.
        holder.clinicCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                Log.d("Common ID ****",""+holder.commonServiceId);
                // Sent as an int extra, while the other five extras are strings taken from the
                // displayed TextViews.
                clinicBookSlot.putExtra("common_service_id",holder.commonServiceId);

                activity.startActivity(clinicBookSlot);

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
