/*
 * Binds each address map from SampleCollectionAddressActivity's list to a row showing contact
 * name, number and address line. Rows whose ValidPin is "false" show an invalid-pincode note in
 * place of the select button, so only matching addresses can be picked. A row's select click hands
 * its id and text back to the activity. The activity then refreshes the whole list, and each row
 * is restyled as selected or not by comparing its id with the activity's selectedAddress.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleCollectionAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HashMap<String,String>> data;
    /**
     * Used both to read the current selection during binding and to report a click, which couples
     * this adapter to this one activity.
     */
    private SampleCollectionAddressActivity sampleCollectionAddressActivity;
    private Context context;


    public SampleCollectionAddressAdapter(ArrayList<HashMap<String,String>> data, SampleCollectionAddressActivity sampleCollectionAddressActivity){
        this.data = data;
        this.sampleCollectionAddressActivity = sampleCollectionAddressActivity;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_sample_coladdress, parent, false);
        // Stored here for the selected and select labels in onBindViewHolder. RecyclerView creates
        // a holder before binding it, so it is set by then.
        context = parent.getContext();
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String,String> itemData = data.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.contactName.setText(itemData.get("ContactName"));
        itemViewHolder.contactNumber.setText(itemData.get("ContactNumber"));
        itemViewHolder.addressLine.setText(itemData.get("CollectionAddress"));
        itemViewHolder.addressId = itemData.get("AddressId");
        // The activity always puts ValidPin as "true" or "false", so this get does not return null
        // for maps built there.
        if(itemData.get("ValidPin").equalsIgnoreCase("true")){
            itemViewHolder.invalidPinText.setVisibility(View.GONE);
            itemViewHolder.selectAddress.setVisibility(View.VISIBLE);
        }else {
            itemViewHolder.invalidPinText.setVisibility(View.VISIBLE);
            itemViewHolder.selectAddress.setVisibility(View.GONE);
        }

        // When nothing is selected, selectedAddress is empty and no row matches, so every row
        // shows the plain outline and the select text.
        if(sampleCollectionAddressActivity.selectedAddress.equalsIgnoreCase(itemViewHolder.addressId)){
            itemViewHolder.selectAddress.setBackground(sampleCollectionAddressActivity.getResources().getDrawable(R.drawable.filter_selected_outline));
            itemViewHolder.selectButtonText.setTextColor(sampleCollectionAddressActivity.getResources().getColor(R.color.colorWhite));
            itemViewHolder.selectIcon.setColorFilter(sampleCollectionAddressActivity.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            itemViewHolder.selectButtonText.setText(context.getString(R.string.common_selected));

        } else {
            itemViewHolder.selectAddress.setBackground(sampleCollectionAddressActivity.getResources().getDrawable(R.drawable.filter_outline));
            itemViewHolder.selectButtonText.setTextColor(sampleCollectionAddressActivity.getResources().getColor(R.color.colorBlack));
            itemViewHolder.selectIcon.setColorFilter(sampleCollectionAddressActivity.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
            itemViewHolder.selectButtonText.setText(context.getString(R.string.common_select));
        }

        // The listener reads the holder's addressId and text when clicked, not when bound. A
        // recycled holder therefore reports whichever address it was last bound to.
        itemViewHolder.selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleCollectionAddressActivity.selectedAddress(itemViewHolder.addressId, itemViewHolder.addressLine.getText().toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class   ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView contactName, contactNumber, addressLine, selectButtonText, invalidPinText;
        public LinearLayout selectAddress;
        public ImageView selectIcon;
        /**
         * Id of the bound address, rewritten on each bind so the click listener can hand it to the
         * activity.
         */
        public String addressId = "";
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contactName = itemView.findViewById(R.id.sampleAddressContactName);
            contactNumber = this.itemView.findViewById(R.id.sampleAddressContactNumber);
            addressLine = this.itemView.findViewById(R.id.sampleAddressText);
            selectAddress = this.itemView.findViewById(R.id.sampleAddressSelect);
            selectIcon = this.itemView.findViewById(R.id.sampleAddressSelectIcon);
            selectButtonText = this.itemView.findViewById(R.id.sampleAddressSelectText);
            invalidPinText = this.itemView.findViewById(R.id.sampleAddressInvalidPinText);
        }
    }
}
